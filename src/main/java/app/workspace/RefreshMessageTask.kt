/*
 * Feeds each value of the editor model's refreshMessage flow to WorkspaceStateCallback tag 8,
 * suspending until the flow ends or is cancelled.
 */
package app.workspace

import com.sytator.ui.workspace.WorkspaceActivity

class RefreshMessageTask(private val activity: WorkspaceActivity) {
    /**
     * Suspends until the flow completes or the caller is cancelled; tag 8.
     */
    suspend fun run() {
        activity
            .editorModel()
            .refreshMessage
            .collect(WorkspaceStateCallback(activity, 8))
    }
}
