/*
 * Turns remote commands from a client into key presses. The button header selects a navigation
 * key, a coloured key or the top-menu action. A navigation key passes only if the delegate handles
 * that key or the paired user operation is allowed. A coloured key is found by asking the platform
 * which coloured remote key it shows in the requested colour. Unknown button names do nothing.
 */
package sidecar;

import com.lormevio.bluray.sidecar.SidecarCommand;
import com.lormevio.bluray.sidecar.client.SidecarClient;

import java.awt.Color;
import java.awt.event.KeyEvent;

import org.havi.ui.event.HEventRepresentation;
import org.havi.ui.event.HRcCapabilities;
import org.havi.ui.event.HRcEvent;

public class RemoteButtonHandler extends BaseSidecarController {

	private static final int[] REMOTE_KEY_CODES = { HRcEvent.VK_COLORED_KEY_0, HRcEvent.VK_COLORED_KEY_1, HRcEvent.VK_COLORED_KEY_2, HRcEvent.VK_COLORED_KEY_3 };

	public RemoteButtonHandler(final SidecarDelegate delegate, final SidecarClient client) {
		super("remote", delegate, client);
	}

	protected void handle(final SidecarCommand cmd) {
		final String button = cmd.getHeader("button");
		if (button.equalsIgnoreCase("up")) {
			pressKey(KeyEvent.VK_UP, 14);
		} else if (button.equalsIgnoreCase("down")) {
			pressKey(KeyEvent.VK_DOWN, 15);
		} else if (button.equalsIgnoreCase("left")) {
			pressKey(KeyEvent.VK_LEFT, 16);
		} else if (button.equalsIgnoreCase("right")) {
			pressKey(KeyEvent.VK_RIGHT, 17);
		} else if (button.equalsIgnoreCase("enter")) {
			pressKey(KeyEvent.VK_ENTER, 19);
		} else if (button.equalsIgnoreCase("popup")) {
			pressKey(461, 24);
		} else if (button.equalsIgnoreCase("red")) {
			pressColoredKey(Color.red);
		} else if (button.equalsIgnoreCase("blue")) {
			pressColoredKey(Color.blue);
		} else if (button.equalsIgnoreCase("green")) {
			pressColoredKey(Color.green);
		} else if (button.equalsIgnoreCase("yellow")) {
			pressColoredKey(Color.yellow);
		} else if (button.equalsIgnoreCase("topmenu") && this.client != null) {
			this.client.onTopMenuPressed();
		}
	}

	/**
	 * The key is dispatched when the delegate claims it; otherwise isKeyAllowed must accept the
	 * user operation. With no delegate, only the user-operation check counts.
	 */
	protected void pressKey(final int keyCode, final int userOp) {
		if (this.delegate != null && this.delegate.handlesKey(keyCode) || isKeyAllowed(userOp)) {
			dispatchKeyEvent(keyCode);
		}
	}

	/**
	 * The four coloured key codes are tried in order. The first whose platform representation has
	 * exactly the requested colour is dispatched. Keys with no representation or no colour are
	 * skipped, and if none match, nothing is sent.
	 */
	private void pressColoredKey(final Color color) {
		for (int i = 0; i < REMOTE_KEY_CODES.length; i++) {
			final HEventRepresentation evt = HRcCapabilities.getRepresentation(REMOTE_KEY_CODES[i]);
			if (evt != null) {
				final Color evtColor = evt.getColor();
				if (evtColor != null) {
					if (evtColor.equals(color)) {
						dispatchKeyEvent(REMOTE_KEY_CODES[i]);
						break;
					}
				}
			}
		}
	}
}
