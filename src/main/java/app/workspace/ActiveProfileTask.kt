/*
 * Feeds each value of the session view model's activeProfile flow to WorkspaceStateCallback tag
 * 13, suspending until the flow ends or is cancelled.
 */
package app.workspace

import com.sytator.ui.workspace.WorkspaceActivity

class ActiveProfileTask(private val activity: WorkspaceActivity) {
    /**
     * Suspends until the flow completes or the caller is cancelled; tag 13.
     */
    suspend fun run() {
        activity
            .sessionViewModel()
            .activeProfile
            .collect(WorkspaceStateCallback(activity, 13))
    }
}
