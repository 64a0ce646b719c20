/*
 * Feeds each value of the session view model's reconnecting flow to WorkspaceStateCallback tag 9,
 * suspending until the flow ends or is cancelled.
 */
package app.workspace

import com.sytator.ui.workspace.WorkspaceActivity

class ReconnectingTask(private val activity: WorkspaceActivity) {
    /**
     * Suspends until the flow completes or the caller is cancelled; tag 9.
     */
    suspend fun run() {
        activity
            .sessionViewModel()
            .reconnecting
            .collect(WorkspaceStateCallback(activity, 9))
    }
}
