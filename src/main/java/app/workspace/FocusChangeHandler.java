/*
 * Reacts to focus changes with behavior chosen by kind. For kind 0, gaining focus on a
 * WorkspaceActivity pushes the terminal view's current column and row counts to the active shell,
 * unless the activity's resizeLocked flag is set. Losing focus, and any other kind, does nothing.
 */
package app.workspace;

import android.view.View;

import com.sytator.ui.terminal.TerminalView;
import com.sytator.ui.workspace.WorkspaceActivity;
import terminal.TerminalShell;

import kotlin.jvm.internal.Intrinsics;

/** Focus listeners, selected by kind. */
public final class FocusChangeHandler implements View.OnFocusChangeListener {
    /**
     * Kind 0 expects a WorkspaceActivity as target.
     */
    public final int kind;
    /**
     * Cast according to kind when focus changes; nothing checks that the object matches.
     */
    public final Object target;

    public FocusChangeHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        switch (kind) {
            case 0:
                if (hasFocus) {
                    WorkspaceActivity activity = (WorkspaceActivity) target;
                    int cols;
                    int rows;
                    if (!activity.resizeLocked) {
                        TerminalView terminalView = activity.terminalView;
                        if (terminalView == null) {
                            // terminalView is a lateinit property of the activity; reading it
                            // before it is set throws here.
                            Intrinsics.throwUninitializedPropertyAccessException("terminalView");
                            throw null;
                        }
                        cols = terminalView.getColumns();
                        TerminalView rowsView = activity.terminalView;
                        if (rowsView == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("terminalView");
                            throw null;
                        }
                        rows = rowsView.getRows();
                        // A zero or negative size is not sent, so the shell never gets an empty
                        // grid; with no active shell the size is dropped.
                        if (cols > 0 && rows > 0) {
                            TerminalShell shell = activity.getSessionViewModel().activeShell.getValue();
                            if (shell != null) {
                                shell.resize(cols, rows);
                            }
                        }
                    }
                }
                break;
        }
    }
}
