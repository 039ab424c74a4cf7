package sidecar;

import com.lormevio.bluray.sidecar.CommandHandler;
import com.lormevio.bluray.sidecar.SidecarCommand;
import com.lormevio.bluray.sidecar.SidecarResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * This class maps Sidecar messages to {@link CommandHandler} implementations.
 */
public class CommandRouter {
    /** The proxy. */
    protected SidecarDelegate proxy;
    /** Registered command handlers. */
    protected Map commandHandlers = new HashMap();
    /** Registered response handlers. */
    protected Map responseHandlers = new HashMap();

    /**
     * Construct a new router sitting on top of the passed proxy.
     *
     * @param proxy the proxy
     */
    public CommandRouter(SidecarDelegate proxy) {
        this.proxy = proxy;
    }

    /**
     * Registers command handler; a null target removes the registration.
     *
     * @param command the command
     * @param target the target
     */
    public synchronized void registerCommandHandler(String command, CommandHandler target) {
        // A null target removes the registration, matching unregisterCommandHandler. Keys are
        // matched exactly, with case significant.
        if (target != null) {
            commandHandlers.put(command, target);
        } else {
            commandHandlers.remove(command);
        }
    }

    /**
     * Unregister command handler.
     *
     * @param command the command
     */
    public synchronized void unregisterCommandHandler(String command) {
        commandHandlers.remove(command);
    }

    /**
     * Register response handler.
     *
     * @param command the command
     * @param target the target
     */
    public synchronized void registerResponseHandler(String command, CommandHandler target) {
        if (target != null) {
            responseHandlers.put(command, target);
        } else {
            responseHandlers.remove(command);
        }
    }

    /**
     * Clear all registered handlers.
     */
    public synchronized void clearHandlers() {
        commandHandlers.clear();
        responseHandlers.clear();
    }

    /**
     * Route the received response message to the handler registered for its source.
     *
     * @param request the request
     * @param response the response
     */
    public void routeResponse(SidecarCommand request, SidecarResponse response) {
        // A response with no request cannot be routed, so it is dropped without logging.
        if (request == null) {
            return;
        }
        // Responses are looked up by the request's source, not by the command name. This is a
        // different map from the command handlers.
        CommandHandler handler = findResponseHandler(request.getSource());
        if (handler != null) {
            // Handlers are called outside the lock, so a handler may register or unregister
            // handlers while it runs.
            handler.responseReceived(request, response);
        } else {
            Log.log("no command handler found for source: " + request.getSource());
        }
    }

    /**
     * Route the received command message to its handler.
     *
     * @param command the command
     */
    public void routeCommand(SidecarCommand command) {
        if (command == null) {
            return;
        }
        Log.log("command received at proxy: " + command.getName());
        CommandHandler handler = findCommandHandler(command.getName());
        if (handler != null) {
            handler.commandReceived(command);
        } else if (command.isReplyExpected()) {
            Log.log("no command handler found for: " + command.getName());
            proxy.dispatchResponse(command, new SidecarResponse(SidecarResponse.STATUS_NO_COMMAND_HANDLER));
        }
    }

    /**
     * Finds response handler for passed response.
     *
     * @param name the name
     *
     * @return the command handler
     */
    private CommandHandler findResponseHandler(String name) {
        synchronized (this) {
            return (CommandHandler) responseHandlers.get(name);
        }
    }

    /**
     * Finds command handler for passed command or null if none found.
     *
     * @param name the name
     *
     * @return the command handler
     */
    private CommandHandler findCommandHandler(String name) {
        synchronized (this) {
            CommandHandler handler = (CommandHandler) commandHandlers.get(name);
            if (handler == null) {
                // A handler registered under "*" receives every command that has no handler of its
                // own.
                handler = (CommandHandler) commandHandlers.get("*");
            }
            return handler;
        }
    }
}
