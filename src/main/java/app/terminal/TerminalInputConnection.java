/*
 * Adapts input-method input for a TerminalView. Committed text goes to sendText, and deletions
 * before the cursor become DEL bytes through the view's onKeyInput callback. Key-down events go to
 * the view's onKeyDown. The connection is created with full editor mode enabled.
 */
package app.terminal;

import android.view.KeyEvent;
import android.view.inputmethod.BaseInputConnection;

import com.sytator.ui.terminal.TerminalView;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

public final class TerminalInputConnection extends BaseInputConnection {
    public final TerminalView terminal;

    public TerminalInputConnection(TerminalView terminalView) {
        super(terminalView, true);
        Intrinsics.checkNotNullParameter(terminalView, "terminalView");
        this.terminal = terminalView;
    }

    @Override
    public final boolean commitText(CharSequence text, int newCursorPosition) {
        if (text != null) {
            this.terminal.sendText(text.toString());
        }
        // Returns true even for null text, so the input method treats the commit as accepted.
        return true;
    }

    // Each character deleted before the cursor is sent to the terminal as DEL (127).
    @Override
    public final boolean deleteSurroundingText(int beforeLength, int afterLength) {
        for (int i = 0; i < beforeLength; i++) {
            Function1 onKeyInput = this.terminal.getOnKeyInput();
            if (onKeyInput != null) {
                // afterLength is ignored, so nothing is sent for text after the cursor. When
                // onKeyInput is not set, the deletes are dropped.
                onKeyInput.invoke(new byte[]{127});
            }
        }
        return true;
    }

    @Override
    public final boolean sendKeyEvent(KeyEvent event) {
        Intrinsics.checkNotNullParameter(event, "event");
        // Action 0 is ACTION_DOWN. Key-up and other actions go to the base class.
        return event.getAction() == 0 ? this.terminal.onKeyDown(event.getKeyCode(), event) : super.sendKeyEvent(event);
    }
}
