/*
 * Restarts the per-session collectors whenever the session list changes. The two Ref holders carry
 * the previous list's parent jobs between emissions. emit cancels them, refreshes the tabs once,
 * then launches new parent jobs in the outer scope, so it returns without waiting for them.
 */
package app.workspace

import app.model.OpenSession
import com.sytator.ui.workspace.WorkspaceActivity
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/**
 * Follows the open session list: for every new list the previous per-session collectors are
 * cancelled and new ones follow each session's connected state, title and output activity into its tab.
 */
class SessionSyncCollector(
    private val activity: WorkspaceActivity,
    private val connectedJobs: Ref.ObjectRef<Job?>,
    private val stateJobs: Ref.ObjectRef<Job?>,
    private val scope: CoroutineScope,
) : FlowCollector<List<OpenSession>> {
    override suspend fun emit(value: List<OpenSession>) {
        // Cancelling a parent job also cancels every per-session child it launched. On the first
        // list both holders are null, so nothing is cancelled.
        connectedJobs.element?.cancel()
        stateJobs.element?.cancel()
        activity.refreshSessions()
        connectedJobs.element = scope.launch { for (session in value) launch { activity.SessionTabCollectorCoroutine(session) } }
        stateJobs.element = scope.launch {
            for (session in value) launch { activity.SessionTabCoroutine(session) }
            // The tab's activity mark follows the flag, which output sets and DispatchRunnable 13 clears.
            for (session in value) launch { session.outputActive.collect { activity.refreshSessions() } }
        }
    }
}
