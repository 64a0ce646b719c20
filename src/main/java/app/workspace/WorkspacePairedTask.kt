package app.workspace

import com.sytator.ui.workspace.WorkspaceActivity
import e3.m_2
import kotlinx.coroutines.CoroutineScope

class WorkspacePairedTask(
    private val activity: WorkspaceActivity,
    private val onFirst: m_2<*>,
    private val onSecond: m_2<*>,
) {
    /**
     * One collector gets both handlers and the caller's scope, and suspends until the flow ends or
     * is cancelled.
     */
    suspend fun run(value: CoroutineScope) {
        val scope = value
        activity
            .terminalSession()
            .flowG
            .collect(SessionSyncCollector(activity, onFirst, onSecond, scope))
    }
}
