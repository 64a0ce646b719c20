/*
 * Feeds each value of the session view model's activeSessionId flow to WorkspaceStateCallback tag
 * 10, suspending until the flow ends or is cancelled.
 */
package app.workspace

import com.sytator.ui.workspace.WorkspaceActivity

class ActiveSessionTask(private val activity: WorkspaceActivity) {
    /**
     * Suspends until the flow completes or the caller is cancelled; tag 10.
     */
    suspend fun run() {
        activity
            .sessionViewModel()
            .activeSessionId
            .collect(WorkspaceStateCallback(activity, 10))
    }
}
