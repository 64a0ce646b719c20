/*
 * Runs StartedLifecycleCoroutine only while the lifecycle is at least STARTED, pausing it below
 * that state.
 */
package app.workspace

import androidx.lifecycle.whenStarted
import com.sytator.ui.workspace.WorkspaceActivity

suspend fun WorkspaceActivity.WorkspaceLifecycleCoroutine() {
        whenStarted {
            StartedLifecycleCoroutine()
        }
    }
