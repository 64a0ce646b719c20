/*
 * Repeats a held key by rescheduling itself on the view's message queue: each run gives keyboard
 * tap feedback, calls the handler and posts itself again after REPEAT_MS. dragState is shared with
 * the touch code that created it, and it is checked first, so setting it ends the chain at the
 * next run.
 */
package app.input;

import android.view.HapticFeedbackConstants;
import android.view.View;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

/**
 * Key repeat for a held floating key: runs the key's handler and posts itself again, until the
 * press is cancelled (the listener removes it from the view) or turns into a drag.
 */
public final class DelayedHapticRunnable implements Runnable {
    /** Delay between repeats once repeating has started. */
    public static final long REPEAT_MS = 80L;

    public final Ref.BooleanRef dragState;
    public final Function0<?> handler;
    public final View view;

    public DelayedHapticRunnable(Ref.BooleanRef dragState, Function0<?> handler, View view) {
        this.dragState = dragState;
        this.handler = handler;
        this.view = view;
    }

    @Override
    public void run() {
        // Returns without reposting, which is the only way the runnable stops itself.
        if (dragState.element) {
            return;
        }
        view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
        handler.invoke();
        view.postDelayed(this, REPEAT_MS);
    }
}
