package app.workspace

import com.sytator.ui.workspace.WorkspaceActivity

suspend fun WorkspaceActivity.WorkspaceFlowTaskCoroutine() {
        stateViewModel.connectionFlows.collect(WorkspaceStateCallback(this, 19))
    }
