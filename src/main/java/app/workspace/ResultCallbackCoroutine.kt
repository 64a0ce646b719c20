/*
 * Flushes the display buffer, sends a null result to any callback, then leaves recording mode.
 */
package app.workspace

import app.terminal.VoiceInputDialog
import com.sytator.ui.workspace.WorkspaceActivity

suspend fun WorkspaceActivity.ResultCallbackCoroutine(callback: VoiceInputDialog?) {
        flushDisplayBuffer()
        callback?.onResult(null)
        exitRecordingMode()
    }
