/*
 * Waits 150 ms, then records the new terminal grid size and resizes any active shell to it.
 */
package app.workspace

import com.sytator.ui.workspace.WorkspaceActivity
import kotlinx.coroutines.delay

suspend fun WorkspaceActivity.SplitSizeUpdateCoroutine(cols: Int, rows: Int) {
                // If the coroutine is cancelled during this delay, neither the stored size nor the
                // shell is updated.
                delay(150)
                lastCols = cols
                lastRows = rows
                // Sizes are recorded even when no shell is active.
                val shell = sessionViewModel().activeShell.value
                if (shell != null) {
                    shell.resize(cols, rows)
                }
            }
