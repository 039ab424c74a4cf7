/*
 * Common base for sidecar command handlers: it forwards commands and responses to a delegate,
 * gates user operations, and turns key codes into synthetic AWT key events for a client. disable()
 * drops both the delegate and the client, after which every forwarding method does nothing.
 */
package sidecar;

import com.lormevio.bluray.sidecar.SidecarCommand;
import com.lormevio.bluray.sidecar.SidecarResponse;
import com.lormevio.bluray.sidecar.client.SidecarClient;

import java.awt.event.KeyEvent;

public class BaseSidecarController extends BaseCommandHandler {

    protected SidecarDelegate delegate;
    protected SidecarClient client;
    private static KeyEventSource keyEventSource = new KeyEventSource(null);
    /**
     * Read once when the class loads, so changing the property later has no effect.
     */
    private static boolean sendReleaseEvents = isReleaseCapabilityEnabled();

    public BaseSidecarController(final String name, final SidecarDelegate delegate, final SidecarClient client) {
        super(name);
        this.delegate = delegate;
        this.client = client;
    }

    public void disable() {
        super.disable();
        // Cleared so that later key, user-op and command calls hit their null checks and return
        // quietly.
        client = null;
        delegate = null;
    }

    protected boolean isKeyAllowed(final int userOp) {
        boolean allowed;
        // -1 bypasses the check. Any other code is allowed only when BitUtils reports its bit
        // free, and a refusal is reported to the client if one is attached.
        allowed = (userOp == -1) || (BitUtils.isBitFree(userOp));
        if (!allowed && client != null) {
            client.onUserOpBlocked(userOp);
        }
        return allowed;
    }

    protected void dispatchKeyEvent(final int keyEvent) {
        if (client != null) {
            Log.log("Dispatching key event to client: " + keyEvent);
            // The key char is the first digit of the code's decimal form; for example, code 403
            // gives '4'.
            client.keyPressed(new KeyEvent(keyEventSource, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
                    0, keyEvent, Integer.toString(keyEvent).charAt(0)));
            if (sendReleaseEvents) {
                client.keyReleased(new KeyEvent(keyEventSource, KeyEvent.KEY_RELEASED, System.currentTimeMillis(),
                        0, keyEvent, Integer.toString(keyEvent).charAt(0)));
            }
        }
    }

    public void sendCommand(final SidecarCommand command) {
        if (delegate != null) {
            delegate.dispatchCommand(this, command);
        }
    }

    public void sendResponse(final SidecarCommand command, final SidecarResponse response) {
        if (delegate != null) {
            delegate.dispatchResponse(command, response);
        }
    }

    private static boolean isReleaseCapabilityEnabled() {
        final String rcProperty = System.getProperty("bluray.rccapability.release");
        return (rcProperty != null && rcProperty.equals("YES"));
    }


}
