/*
 * Runs when a long press has lasted long enough and switches the workspace into recording mode. It
 * stops early if the shared cancelled flag is already set. Otherwise it marks the press as
 * started, enlarges the recording indicator and begins recording, or asks for RECORD_AUDIO first.
 * The two BooleanRefs are shared with the code that posted it, letting that code cancel before
 * this runs and see afterwards whether it ran.
 */
package app.workspace

import android.Manifest
import android.content.pm.PackageManager
import android.view.HapticFeedbackConstants
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import app.terminal.RecordingIndicatorView
import com.sytator.ui.workspace.WorkspaceActivity
import kotlin.jvm.internal.Ref

class RecordingLongPressRunnable(
    private val cancelledFlag: Ref.BooleanRef,
    private val startedFlag: Ref.BooleanRef,
    private val activity: WorkspaceActivity,
    private val view: View,
    private val recordView: RecordingIndicatorView,
    private val size: Int,
) : Runnable {
    override fun run() {
        // When the press ended before the timeout, nothing changes and startedFlag stays false.
        if (cancelledFlag.element) return
        startedFlag.element = true
        activity.isRecording = true
        view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP)
        // The cast requires the indicator's parent to be a LinearLayout; assigning layoutParams
        // back makes the new size take effect.
        val recLp = recordView.layoutParams as LinearLayout.LayoutParams
        recLp.width = size
        recLp.height = size
        recordView.layoutParams = recLp
        recordView.recording = true
        // Without RECORD_AUDIO, recording is not begun here; voiceStartPending is set and the
        // permission requested.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            activity.voiceStartPending = true
            activity.permissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
        } else {
            activity.beginRecording()
        }
    }
}
