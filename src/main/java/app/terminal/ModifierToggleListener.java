/*
 * Receives a Boolean toggle state and stores it on the first or second modifier flag of the
 * KeyboardToolbarView, chosen by mode. It then forwards the same value to that view's matching
 * change callback, if one is set. It returns Unit so it can be used as a Kotlin one-argument
 * function.
 */
package app.terminal;

import com.sytator.ui.terminal.KeyboardToolbarView;

import kotlin.jvm.functions.Function1;

import kotlin.Unit;

// mode selects which of the toolbar's two modifier toggles this listener tracks.
public final class ModifierToggleListener implements Function1 {
    public final int mode;
    public final KeyboardToolbarView view;

    public ModifierToggleListener(KeyboardToolbarView keyboardToolbarView, int mode) {
        this.mode = mode;
        this.view = keyboardToolbarView;
    }

    @Override
    public final Object invoke(Object value) {
        switch (this.mode) {
            case 0:
                // The argument must be a non-null Boolean; any other value throws on the cast or
                // on unboxing.
                boolean active = ((Boolean) value).booleanValue();
                KeyboardToolbarView keyboardToolbarView = this.view;
                // The flag is written before the callback runs, so the callback reads the new
                // state from the view.
                keyboardToolbarView.firstModifierActive = active;
                Function1 listener = keyboardToolbarView.onFirstModifierChanged;
                if (listener != null) {
                    listener.invoke(value);
                }
                return Unit.INSTANCE;
            // Every mode other than 0 is handled as the second toggle.
            default:
                boolean secondActive = ((Boolean) value).booleanValue();
                KeyboardToolbarView keyboardToolbarView2 = this.view;
                keyboardToolbarView2.secondModifierActive = secondActive;
                Function1 secondListener = keyboardToolbarView2.onSecondModifierChanged;
                if (secondListener != null) {
                    secondListener.invoke(value);
                }
                return Unit.INSTANCE;
        }
    }
}
