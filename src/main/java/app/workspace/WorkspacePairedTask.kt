package app.workspace

import com.sytator.ui.workspace.WorkspaceActivity
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job
import kotlinx.coroutines.CoroutineScope

class WorkspacePairedTask(
    private val activity: WorkspaceActivity,
    private val onFirst: Ref.ObjectRef<Job?>,
    private val onSecond: Ref.ObjectRef<Job?>,
) {
    /**
     * One collector gets both handlers and the caller's scope, and suspends until the flow ends or
     * is cancelled.
     */
    suspend fun run(value: CoroutineScope) {
        val scope = value
        activity
            .terminalSession()
            .sessions
            .collect(SessionSyncCollector(activity, onFirst, onSecond, scope))
    }
}
