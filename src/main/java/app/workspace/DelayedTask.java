/*
 * Deferred runnable whose kind picks the action and how its four untyped arguments are cast. Kind
 * 0 is posted by MicButtonTouchListener 500 ms after the keyboard button is pressed, receiving the
 * shared drag flag, the pressed view, the activity and the haptic state holder. It flips the
 * show_keyboard_toolbar preference and applies the stored value to the toolbar. Every other kind
 * does nothing.
 */
package app.workspace;

import android.view.HapticFeedbackConstants;
import android.view.View;

import app.connection.PreferencesHolder;
import com.sytator.ui.workspace.WorkspaceActivity;

import org.apache.sshd.client.future.AuthFuture;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

/** Delayed tasks, selected by kind; the meaning of the arguments depends on the kind. */
public final class DelayedTask implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    public DelayedTask(Object first, Object second, Object third, Object fourth, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                // Long press: toggle the keyboard toolbar unless a drag started.
                if (!((Ref.BooleanRef) first).element) {
                    Ref.ObjectRef pending = (Ref.ObjectRef) fourth;
                    View view = (View) second;
                    WorkspaceActivity.clearPendingAction(pending, view);
                    view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                    WorkspaceActivity activity = (WorkspaceActivity) third;
                    PreferencesHolder holder = activity.getPreferencesHolder();
                    // The stored value defaults to true, so the first toggle with nothing stored
                    // writes false and hides the toolbar.
                    boolean show = !activity.getPreferencesHolder().preferences.getBoolean("show_keyboard_toolbar", true);
                    holder.preferences.edit().putBoolean("show_keyboard_toolbar", show).apply();
                    View toolbar = activity.keyboardToolbar;
                    if (toolbar == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("keyboardToolbar");
                        throw null;
                    }
                    // Visibility is read back from preferences.
                    toolbar.setVisibility(!activity.getPreferencesHolder().preferences.getBoolean("show_keyboard_toolbar", true) ? View.GONE : View.VISIBLE);
                }
                break;
            }
            default:
                break;
        }
    }
}
