/*
 * Feeds each value of the session view model's errorMessage flow to WorkspaceStateCallback tag 14,
 * suspending until the flow ends or is cancelled.
 */
package app.workspace

import com.sytator.ui.workspace.WorkspaceActivity

class SessionErrorTask(private val activity: WorkspaceActivity) {
    /**
     * Suspends until the flow completes or the caller is cancelled; tag 14.
     */
    suspend fun run() {
        activity
            .sessionViewModel()
            .errorMessage
            .collect(WorkspaceStateCallback(activity, 14))
    }
}
