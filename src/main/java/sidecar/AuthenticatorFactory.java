package sidecar;

import com.lormevio.bluray.sidecar.SidecarCommand;

/**
 * Creates client specific authenticators for service discovery and other
 * related tasks.
 */
public class AuthenticatorFactory {
    /** The default provider. */
    private static SidecarConnectionService defaultProvider;
    
    /** Supported client classes. */
    private static final String[] clientClasses = {
        "deluxe"
    };

    /**
     * Sets the default connection service provider if none has been set yet.
     *
     * @param defaultProvider New default provider.
     */
    public static void setDefaultProvider(SidecarConnectionService defaultProvider) {
        // First call wins: once a provider is set, later calls are ignored, and passing null
        // leaves the provider unset.
        if (AuthenticatorFactory.defaultProvider == null) {
            AuthenticatorFactory.defaultProvider = defaultProvider;
        }
    }

    /**
     * Creates and authenticator for the given authenticate
     * command or returns null if the command is invalid.
     *
     * @param command the Authenticate command.
     *
     * @return the client access policy or null.
     */
    public static ClientAccessPolicy createAuthenticatorForCommand(SidecarCommand command) {
        // The command name is matched without regard to case, so "Authenticate" and "AUTHENTICATE"
        // are both accepted.
        if (command == null || !"authenticate".equalsIgnoreCase(command.getName())) {
            return null;
        }
        String clientClass = command.getHeader("clientClass");
        return createAuthenticatorForClass(clientClass);
    }

    /**
     * Create the requested authenticator or return null if the name is invalid.
     *
     * @param clientClass the name of the authenticator.
     *
     * @return the client access policy or null.
     */
    public static ClientAccessPolicy createAuthenticatorForClass(String clientClass) {
        // Each case number is a position in clientClasses, so adding a class means adding an entry
        // there and a matching case here. Every call builds a new policy, and if no default
        // provider was set, the authenticator is given null.
        switch (indexOfClientClass(clientClass)) {
        	case 0:
                return new ClientAccessPolicy(
                    "deluxe",
                    new AuthenticatorImpl(defaultProvider),
                    new DefaultMessageRouter());
            default:
                return null;
        }
        
    }

    /**
     * Return index of provided client class, or -1 if not supported.
     *
     * @param clientClass the clientClass to check.
     *
     * @return the index of clientClass in supported array or -1 if not in array.
     */
    private static int indexOfClientClass(String clientClass) {
        if (clientClass == null) {
            return -1;
        }
        // Matching ignores case, so "Deluxe" selects entry 0.
        for (int i = 0; i < clientClasses.length; i++) {
            if (clientClasses[i].equalsIgnoreCase(clientClass)) {
                return i;
            }
        }
        return -1;
    }
}
