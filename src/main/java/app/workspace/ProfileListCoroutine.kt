package app.workspace

import com.sytator.ui.workspace.WorkspaceActivity

/**
 * Suspends collecting stateViewModel.state until the flow completes or the coroutine is cancelled.
 */
suspend fun WorkspaceActivity.ProfileListCoroutine() {
        stateViewModel.connectionFlows.collect(WorkspaceStateCallback(this, 18))
    }
