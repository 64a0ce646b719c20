/*
 * Collects stateViewModel.profiles into WorkspaceStateCallback tag 19 until the flow ends or is
 * cancelled.
 */
package app.workspace

import com.sytator.ui.workspace.WorkspaceActivity

suspend fun WorkspaceActivity.ConnectionsTabCoroutine() {
        stateViewModel.profiles.collect(WorkspaceStateCallback(this, 19))
    }
