/*
 * A Runnable that passes the jump pair's first and second values to the editor panel's
 * revealLineRange, then sets the editor view model's cursor to null. The order matters: the
 * position is used before it is cleared, and a null pair element would throw on unboxing.
 */
package app.workspace;

import com.sytator.ui.workspace.WorkspaceActivity;

import kotlin.Pair;

/**
 * Moves the editor to a pending jump (line, column) once the file is shown, then clears the jump
 * so it is not replayed. Kind 0 comes after loading ends, kind 1 from a jump while idle.
 */
public final class RevealMarkerAction implements Runnable {
    public final WorkspaceActivity activity;
    public final Pair<Integer, Integer> jump;
    public final int kind;

    public RevealMarkerAction(WorkspaceActivity activity, Pair<Integer, Integer> jump, int kind) {
        this.activity = activity;
        this.jump = jump;
        this.kind = kind;
    }

    @Override
    public void run() {
        activity.editorPanel.revealLineRange(jump.getFirst(), jump.getSecond());
        activity.getEditorViewModel().cursor.setValue(null);
    }
}
