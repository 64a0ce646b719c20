/*
 * Feeds each value of the editor model's errorMessage flow to WorkspaceStateCallback tag 7,
 * suspending until the flow ends or is cancelled.
 */
package app.workspace

import com.sytator.ui.workspace.WorkspaceActivity

class EditorErrorTask(private val activity: WorkspaceActivity) {
    /**
     * Suspends until the flow completes or the caller is cancelled; tag 7.
     */
    suspend fun run() {
        activity
            .editorModel()
            .errorMessage
            .collect(WorkspaceStateCallback(activity, 7))
    }
}
