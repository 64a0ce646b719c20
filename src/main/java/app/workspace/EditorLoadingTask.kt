/*
 * Feeds each value of the editor model's isLoading flow to WorkspaceStateCallback tag 5,
 * suspending until the flow ends or is cancelled.
 */
package app.workspace

import com.sytator.ui.workspace.WorkspaceActivity

class EditorLoadingTask(private val activity: WorkspaceActivity) {
    /**
     * Suspends until the flow completes or the caller is cancelled; tag 5.
     */
    suspend fun run() {
        activity
            .editorModel()
            .isLoading
            .collect(WorkspaceStateCallback(activity, 5))
    }
}
