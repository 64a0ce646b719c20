/*
 * Dispatches clicks on workspace toolbar buttons to the workspace activity, with the action number
 * given at construction choosing what happens. Actions 0 and 1 flip the side panel and editor
 * split flags and then relayout, 2 opens settings, and 5 cycles the stored bell mode. Every value
 * outside 0 to 8 resizes the active session to the terminal view's current size.
 */
package app.workspace;

import app.connection.PreferencesHolder;
import app.editor2.SessionViewModel;
import kotlin.jvm.internal.Intrinsics;

public final class WorkspaceActionListener implements android.view.View.OnClickListener {

    /**
     * Fixed per listener; 0 to 8 each name one action, and any other value means resize.
     */
    public final int action;
    public final com.sytator.ui.workspace.WorkspaceActivity activity;

    public WorkspaceActionListener(com.sytator.ui.workspace.WorkspaceActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(android.view.View view) {
        com.sytator.ui.workspace.WorkspaceActivity activity = this.activity;
        switch (this.action) {
            case 0:
                // The flag is flipped before applyPanelLayout so that the relayout sees the new
                // state.
                activity.sidePanelShown = !activity.sidePanelShown;
                activity.applyPanelLayout();
                break;
            case 1:
                activity.editorSplitShown = !activity.editorSplitShown;
                activity.applyPanelLayout();
                break;
            case 2:
                activity.startActivity(new android.content.Intent(activity, com.sytator.ui.settings.SettingsActivity.class));
                break;
            case 3:
                activity.showMenu();
                break;
            case 4:
                activity.toggleVoiceInput();
                break;
            case 5:
                // Cycle the bell mode: 0 off, 1 vibrate, 2 vibrate + chime
                PreferencesHolder preferencesHolder = activity.getPreferencesHolder();
                // An unset preference counts as 2, so the first tap gives (2 + 1) % 3 = 0, which
                // turns the bell off.
                int mode = activity.getPreferencesHolder().preferences.getInt("bell_mode", 2);
                int nextMode = (mode + 1) % 3;
                preferencesHolder.preferences.edit().putInt("bell_mode", nextMode).apply();
                activity.applyBellMode();
                // The mode is read back after applyBellMode and mapped to a toast; any value other
                // than 0 or 1 keeps the chime message.
                int newMode = activity.getPreferencesHolder().preferences.getInt("bell_mode", 2);
                String message = "Bell: vibrate + chime";
                if (newMode != 0) {
                    if (newMode == 1) {
                        message = "Bell: vibrate";
                    }
                } else {
                    message = "Bell: off";
                }
                android.widget.Toast.makeText(activity, message, android.widget.Toast.LENGTH_SHORT).show();
                break;
            case 6:
                activity.pickFile();
                break;
            case 7:
                activity.pasteClipboard();
                break;
            case 8:
                activity.toggleKeyboard();
                break;
            default:
                // Both sizes come from the terminal view; if it was never set, an
                // uninitialized-property exception is thrown before any resize.
                com.sytator.ui.terminal.TerminalView terminalView = activity.terminalView;
                if (terminalView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("terminalView");
                    throw null;
                }
                int columns = terminalView.getColumns();
                com.sytator.ui.terminal.TerminalView terminalView2 = activity.terminalView;
                if (terminalView2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("terminalView");
                    throw null;
                }
                int rows = terminalView2.getRows();
                SessionViewModel session = activity.getSessionViewModel();
                String sessionId = activity.activeSessionId;
                // A null active session id throws here rather than resizing nothing.
                Intrinsics.checkNotNull(sessionId);
                // The argument order is columns, session id, rows.
                session.resize(columns, sessionId, rows);
                break;
        }
    }
}
