/*
 * Runs one of two app actions from a posted Runnable, chosen by an integer kind, and casts the
 * target to the type that kind needs. A mismatched target throws ClassCastException, and any other
 * kind does nothing.
 */
package app.dispatch

import app.model.OpenSession
import com.sytator.ui.workspace.WorkspaceActivity

/**
 * The app's own roles of the merged runnable, chosen by kind: 13 marks a session's output idle (posted two seconds
 * after its last output), 18 hands the terminal view's grid size to the active shell's PTY. The merged class with
 * the other kinds, library internals that the app never runs, stays uncompiled in lib-copies/.
 */
class DispatchRunnable(@JvmField val kind: Int, @JvmField val target: Any) : Runnable {
    override fun run() {
        when (kind) {
            13 -> (target as OpenSession).outputActive.value = false
            18 -> {
                val activity = target as WorkspaceActivity
                // The activity's resizeLocked flag is cleared first, whether or not a size is sent
                // below.
                activity.resizeLocked = false
                val columns = activity.terminalView.columns
                val rows = activity.terminalView.rows
                // A zero or negative column or row count is never sent; with no shell the size is dropped.
                if (columns > 0 && rows > 0) activity.sessionViewModel().activeShell.value?.resize(columns, rows)
            }
        }
    }
}
