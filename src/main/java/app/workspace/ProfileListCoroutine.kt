/*
 * Extension that collects stateViewModel.profiles into WorkspaceStateCallback tag 18;
 * StartedLifecycleCoroutine launches it with the other collectors.
 */
package app.workspace

import com.sytator.ui.workspace.WorkspaceActivity

/**
 * Suspends collecting stateViewModel.profiles until the flow completes or the coroutine is cancelled.
 */
suspend fun WorkspaceActivity.ProfileListCoroutine() {
        stateViewModel.profiles.collect(WorkspaceStateCallback(this, 18))
    }
