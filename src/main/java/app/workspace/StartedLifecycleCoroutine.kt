/*
 * Starts one child coroutine per workspace flow inside coroutineScope, so the function suspends
 * until all of them end. Cancelling the caller cancels every child, and a child that throws
 * cancels its siblings and rethrows. Tags 1 through 18 tell WorkspaceStateCallback which flow each
 * value came from.
 */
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
        launch { EditorLoadingTask(activity).run() }
        launch { PendingJumpTask(activity).run() }
        launch { EditorErrorTask(activity).run() }
        launch { RefreshMessageTask(activity).run() }
        launch { ReconnectingTask(activity).run() }
        launch { ActiveSessionTask(activity).run() }
        launch { ConnectionStateTask(activity).run() }
        launch { ActiveShellTask(activity).run() }
        launch { ActiveProfileTask(activity).run() }
        launch { SessionErrorTask(activity).run() }
        launch { FileTreeEntriesTask(activity).run() }
        launch { HomePathCoroutine() }
        launch { FileTreeLoadingCoroutine() }
        launch { ProfileListCoroutine() }
        launch { fileTreeModel().selectedState.collect(WorkspaceStateCallback(activity, 1)) }
        launch { fileTreeModel().errorState.collect(WorkspaceStateCallback(activity, 2)) }
        launch { editorModel().openFiles.collect(WorkspaceStateCallback(activity, 3)) }
        launch { editorModel().activeIndex.collect(WorkspaceStateCallback(activity, 4)) }
        // Mirrors the active session id into the activity field, alongside the tag 10 callback on
        // the same flow.
        launch { sessionViewModel().activeSessionId.collect { activeSessionId = it } }
        // Here, this is the launched coroutine's scope, so the per-session jobs are its children
        // and end with it. Fresh refs start empty on every run.
        launch { SessionListTask(activity, Ref.ObjectRef<Job?>(), Ref.ObjectRef<Job?>()).run(this) }
    }
}
