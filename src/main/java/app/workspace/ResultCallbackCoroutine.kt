package app.workspace

import app.terminal.RecognitionSession
import com.sytator.ui.workspace.WorkspaceActivity

/**
 * Flushes buffered output before reporting a null result, then leaves recording mode.
 */
suspend fun WorkspaceActivity.ResultCallbackCoroutine(callback: RecognitionSession?) {
        flushDisplayBuffer()
        callback?.onResult(null)
        exitRecordingMode()
    }
