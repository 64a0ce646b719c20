/*
 * Extension that collects the file tree model's homePath into WorkspaceStateCallback tag 16 until
 * it ends or is cancelled.
 */
package app.workspace

import com.sytator.ui.workspace.WorkspaceActivity

/**
 * Suspends collecting vm.homePath until the flow completes or the coroutine is cancelled.
 */
suspend fun WorkspaceActivity.HomePathCoroutine() {
    fileTreeModel().homePath.collect(WorkspaceStateCallback(this, 16))
}
