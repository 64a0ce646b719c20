/*
 * Suspends while copying every connected value of the session onto its tab, found by sessionId.
 */
package app.workspace

import app.model.OpenSession
import com.sytator.ui.workspace.WorkspaceActivity

suspend fun WorkspaceActivity.SessionTabCollectorCoroutine(session: OpenSession) {
                session.connected.collect(SessionTabUpdater(this, 0, session))
            }
