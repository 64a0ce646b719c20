/*
 * Collects the session view model's sessions flow with one SessionSyncCollector. That collector
 * keeps the previous list's parent jobs in the two Ref holders, so it can cancel them when a new
 * list arrives. It launches the replacements in the scope passed to run.
 */
package app.workspace

import com.sytator.ui.workspace.WorkspaceActivity
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job
import kotlinx.coroutines.CoroutineScope

class SessionListTask(
    private val activity: WorkspaceActivity,
    private val connectedJobs: Ref.ObjectRef<Job?>,
    private val stateJobs: Ref.ObjectRef<Job?>,
) {
    /**
     * One collector gets both handlers and the caller's scope, and suspends until the flow ends or
     * is cancelled.
     */
    suspend fun run(scope: CoroutineScope) {
        activity
            .sessionViewModel()
            .sessions
            .collect(SessionSyncCollector(activity, connectedJobs, stateJobs, scope))
    }
}
