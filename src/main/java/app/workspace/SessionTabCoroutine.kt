package app.workspace

import app.model.OpenSession
import com.sytator.ui.workspace.WorkspaceActivity

/**
 * Suspends collecting session.title until the flow completes or the coroutine is cancelled.
 */
suspend fun WorkspaceActivity.SessionTabCoroutine(session: OpenSession) {
                session.title.collect(WorkspaceStateCallback(this, 0))
            }
