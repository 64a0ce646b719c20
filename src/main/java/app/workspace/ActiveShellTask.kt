/*
 * Feeds each value of the session view model's activeShell flow to WorkspaceStateCallback tag 12,
 * suspending until the flow ends or is cancelled.
 */
package app.workspace

import com.sytator.ui.workspace.WorkspaceActivity

class ActiveShellTask(private val activity: WorkspaceActivity) {
    /**
     * Suspends until the flow completes or the caller is cancelled; tag 12.
     */
    suspend fun run() {
        activity
            .sessionViewModel()
            .activeShell
            .collect(WorkspaceStateCallback(activity, 12))
    }
}
