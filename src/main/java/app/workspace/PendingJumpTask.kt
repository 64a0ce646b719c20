/*
 * Feeds each value of the editor model's pendingJump flow to WorkspaceStateCallback tag 6,
 * suspending until the flow ends or is cancelled.
 */
package app.workspace

import com.sytator.ui.workspace.WorkspaceActivity

class PendingJumpTask(private val activity: WorkspaceActivity) {
    /**
     * Suspends until the flow completes or the caller is cancelled; tag 6.
     */
    suspend fun run() {
        activity
            .editorModel()
            .pendingJump
            .collect(WorkspaceStateCallback(activity, 6))
    }
}
