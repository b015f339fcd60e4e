/*
 * Waits one second on its own thread, then clears the fragment's pattern, so mismatched
 * registration drawings stay visible in wrong mode for that second.
 */
package com.weldera.union.fido.ui.pattern;

final class DelayedRetryRunnable implements Runnable {
    private PatternLockListener owner;

    DelayedRetryRunnable(PatternLockListener owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException ignore) {
            ignore.printStackTrace();
        }
        this.owner.fragment.patternLockView.clearPattern();
    }
}
