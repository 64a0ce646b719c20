/*
 * Static helpers that create an android.widget.Magnifier over a TerminalView. doNothing has an
 * empty body.
 */
package app.terminal;

import com.sytator.ui.terminal.TerminalView;

public abstract class MagnifierHelper {
    public static android.widget.Magnifier createMagnifier(TerminalView terminalView) {
        return new android.widget.Magnifier(terminalView);
    }

    public static void doNothing() {
    }
}
