/*
 * Feeds each value of the file tree model's entriesState flow to WorkspaceStateCallback tag 15,
 * suspending until the flow ends or is cancelled.
 */
package app.workspace

import com.sytator.ui.workspace.WorkspaceActivity

class FileTreeEntriesTask(private val activity: WorkspaceActivity) {
    /**
     * Suspends until the flow completes or the caller is cancelled; tag 15.
     */
    suspend fun run() {
        activity
            .fileTreeModel()
            .entriesState
            .collect(WorkspaceStateCallback(activity, 15))
    }
}
