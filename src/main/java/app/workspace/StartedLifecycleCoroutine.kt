package app.workspace

import com.sytator.ui.workspace.WorkspaceActivity
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * Runs the workspace's state collectors while the activity is started: editor, session, file
 * tree and connection-list flows each feed their WorkspaceStateCallback branch.
 */
suspend fun WorkspaceActivity.StartedLifecycleCoroutine() {
    val activity = this
    coroutineScope {
        launch { WorkspaceTaskB(activity).run() }
        launch { WorkspaceTaskC(activity).run() }
        launch { WorkspaceTaskD(activity).run() }
        launch { WorkspaceTaskE(activity).run() }
        launch { WorkspaceTaskF(activity).run() }
        launch { WorkspaceTaskH(activity).run() }
        launch { WorkspaceTaskI(activity).run() }
        launch { WorkspaceTaskJ(activity).run() }
        launch { WorkspaceTaskK(activity).run() }
        launch { WorkspaceTaskL(activity).run() }
        launch { WorkspaceTaskM(activity).run() }
        launch { WorkspaceTaskOneCoroutine() }
        launch { WorkspaceTaskTwoCoroutine() }
        launch { WorkspaceFlowCollectorCoroutine() }
        launch { fileTreeModel().selectedState.collect(WorkspaceStateCallback(activity, 1)) }
        launch { fileTreeModel().errorState.collect(WorkspaceStateCallback(activity, 2)) }
        launch { editorModel().openFiles.collect(WorkspaceStateCallback(activity, 3)) }
        launch { editorModel().activeIndex.collect(WorkspaceStateCallback(activity, 4)) }
        launch { terminalSession().activeSessionId.collect { activeSessionId = it } }
        launch { WorkspacePairedTask(activity, Ref.ObjectRef<Job?>(), Ref.ObjectRef<Job?>()).run(this) }
    }
}
