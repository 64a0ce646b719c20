/*
 * Extension that collects the file tree model's loadingState into WorkspaceStateCallback tag 17
 * until the flow ends or is cancelled.
 */
package app.workspace

import com.sytator.ui.workspace.WorkspaceActivity

/**
 * Suspends collecting vm.uiState until the flow completes or the coroutine is cancelled.
 */
suspend fun WorkspaceActivity.FileTreeLoadingCoroutine() {
        fileTreeModel().loadingState.collect(WorkspaceStateCallback(this, 17))
    }
