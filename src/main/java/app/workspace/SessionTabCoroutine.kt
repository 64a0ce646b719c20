package app.workspace

import app.model.ProfileResult
import com.sytator.ui.workspace.WorkspaceActivity

/**
 * Suspends collecting session.stateFlow until the flow completes or the coroutine is cancelled.
 */
suspend fun WorkspaceActivity.SessionTabCoroutine(session: ProfileResult) {
                session.stateFlow.collect(WorkspaceStateCallback(this, 0))
            }
