@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.workspace

import app.model.OpenSession
import com.sytator.ui.workspace.WorkspaceActivity
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.AbortFlowException

class SessionTabUpdater(private val target: Any, private val kind: Int, private val session: Any) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (kind) {
            // Kind 0 expects a Boolean value and an OpenSession, and updates that tab's
            // connected state.
            0 -> { val connected = value as Boolean; with(target as WorkspaceActivity) { sessionTabBar.setConnected((session as OpenSession).sessionId, connected) } }
            // First-match collector: keeps the matching value and aborts the flow
            else -> { @Suppress("UNCHECKED_CAST") val predicate = target as suspend (Any?) -> Boolean; if (predicate(value)) { @Suppress("UNCHECKED_CAST") (session as Ref.ObjectRef<Any?>).element = value; throw AbortFlowException(this) } }
        }
    }
}
