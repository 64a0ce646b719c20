/*
 * Handles taps on keyboard toolbar buttons, and mode chooses the action. Mode 0 sends the
 * SpecialKey argument to onSpecialKey. Mode 1 flips a toggle whose state is kept in the button's
 * tag and passes the new state to the Function1 argument. Other modes send the String argument to
 * onTextKey. Every tap gives haptic feedback, and the two key modes then call afterKeySent on the
 * toolbar.
 */
package app.terminal;

import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.TextView;

import com.sytator.ui.terminal.KeyboardToolbarView;

import kotlin.jvm.functions.Function1;

public final class ToolbarClickListener implements View.OnClickListener {
    public final int mode;
    public final TextView target;
    /**
     * Its type depends on mode: SpecialKey for 0, Function1 for 1 and String otherwise. A mismatch
     * throws ClassCastException when the button is clicked.
     */
    public final Object argument;
    public final KeyboardToolbarView toolbar;

    public ToolbarClickListener(TextView view, KeyboardToolbarView keyboardToolbarView, Object argument, int mode) {
        this.mode = mode;
        this.target = view;
        this.toolbar = keyboardToolbarView;
        this.argument = argument;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                View button = this.target;
                button.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                Function1 listener = this.toolbar.onSpecialKey;
                if (listener != null) {
                    listener.invoke((SpecialKey) this.argument);
                }
                this.toolbar.afterKeySent();
                break;
            case 1:
                View toggle = this.target;
                Object tag = toggle.getTag();
                // A missing or non-Boolean tag counts as off, so the first tap turns the toggle
                // on.
                Boolean bool = tag instanceof Boolean ? (Boolean) tag : null;
                boolean checked = !(bool != null ? bool.booleanValue() : false);
                toggle.setTag(Boolean.valueOf(checked));
                // The background is refreshed from the new state before the callback runs.
                toggle.setBackground(this.toolbar.toggleBackground(checked));
                toggle.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                ((Function1) this.argument).invoke(Boolean.valueOf(checked));
                // Toggles do not call afterKeySent.
                break;
            default:
                View textButton = this.target;
                textButton.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                Function1 textListener = this.toolbar.onTextKey;
                if (textListener != null) {
                    textListener.invoke((String) this.argument);
                }
                this.toolbar.afterKeySent();
                break;
        }
    }
}
