package app.workspace

import com.sytator.ui.workspace.WorkspaceActivity

suspend fun WorkspaceActivity.WorkspaceFlowTaskCoroutine() {
        stateViewModel.state.collect(WorkspaceCollector(this, 19))
    }
