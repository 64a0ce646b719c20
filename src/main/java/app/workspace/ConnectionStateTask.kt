/*
 * Feeds each value of the session view model's connectionState flow to WorkspaceStateCallback tag
 * 11, suspending until the flow ends or is cancelled.
 */
package app.workspace

import com.sytator.ui.workspace.WorkspaceActivity

class ConnectionStateTask(private val activity: WorkspaceActivity) {
    /**
     * Suspends until the flow completes or the caller is cancelled; tag 11.
     */
    suspend fun run() {
        activity
            .sessionViewModel()
            .connectionState
            .collect(WorkspaceStateCallback(activity, 11))
    }
}
