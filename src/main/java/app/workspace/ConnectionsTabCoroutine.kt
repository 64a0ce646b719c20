package app.workspace

import com.sytator.ui.workspace.WorkspaceActivity

suspend fun WorkspaceActivity.ConnectionsTabCoroutine() {
        stateViewModel.connectionFlows.collect(WorkspaceStateCallback(this, 19))
    }
