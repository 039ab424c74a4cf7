// Stand-in for the BD-J platform's org.bluray.system.RegisterAccess, written from the project's calls.
// Keeps the player status registers (PSR 0..127); the host and TitleContext.start set them.
package org.bluray.system;

public class RegisterAccess {
    private static final RegisterAccess INSTANCE = new RegisterAccess();

    private final int[] psrs = new int[128];

    private RegisterAccess() {
    }

    public static RegisterAccess getInstance() {
        return INSTANCE;
    }

    public synchronized int getPSR(int num) {
        check(num);
        return psrs[num];
    }

    /** Host side: sets a PSR (e.g. 4 = title number). */
    public synchronized void setPSR(int num, int value) {
        check(num);
        psrs[num] = value;
    }

    private void check(int num) {
        if (num < 0 || num >= psrs.length) {
            throw new IllegalArgumentException("no PSR " + num);
        }
    }
}
