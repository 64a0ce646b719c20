/*
 * Turns press-and-hold on a record button into a recording session on a VoiceInputDialog. A press
 * that finds the dialog idle marks it as recording and stores the start time, the current text and
 * the selection. It also resets the status and timer labels, posts the timer tick and calls
 * onRecordStart. A release or cancel while recording calls onRecordStop. In both cases the button
 * background is recoloured when it is a GradientDrawable.
 */
package app.terminal;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;

public final class RecordTouchListener implements View.OnTouchListener {
    public final int mode;
    /**
     * Typed as Object; mode 0 casts it to VoiceInputDialog.
     */
    public final Object target;

    public RecordTouchListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Mode 0 drives the record button of a VoiceInputDialog. Any other mode does nothing.
        switch (this.mode) {
            case 0:
                int action = motionEvent.getAction();
                GradientDrawable gradientDrawable = null;
                // The cast runs before the action is checked, so in mode 0 the target must be a
                // VoiceInputDialog for every event, not only presses.
                VoiceInputDialog voiceDialog = (VoiceInputDialog) this.target;
                if (action == MotionEvent.ACTION_DOWN) {
                    // Press starts recording and remembers the text and selection to insert into.
                    if (!voiceDialog.recording) {
                        // A second ACTION_DOWN while already recording is ignored, so the start
                        // time and saved text from the first press are kept.
                        view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                        voiceDialog.recording = true;
                        voiceDialog.recordStartTime = SystemClock.elapsedRealtime();
                        EditText editText = voiceDialog.editText;
                        // Each view field is checked before use. If the dialog has not set it yet,
                        // this throws instead of starting a half-initialised recording.
                        if (editText == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("editText");
                            throw null;
                        }
                        voiceDialog.textBeforeRecording = editText.getText().toString();
                        TextView startEditText = voiceDialog.editText;
                        if (startEditText == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("editText");
                            throw null;
                        }
                        // getSelectionStart and getSelectionEnd return -1 when the field has no
                        // selection, and those values are stored unchanged.
                        voiceDialog.selectionStart = startEditText.getSelectionStart();
                        TextView endEditText = voiceDialog.editText;
                        if (endEditText == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("editText");
                            throw null;
                        }
                        voiceDialog.selectionEnd = endEditText.getSelectionEnd();
                        TextView statusText = voiceDialog.statusText;
                        if (statusText == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("statusText");
                            throw null;
                        }
                        statusText.setText("● Recording (online)");
                        TextView colorStatusText = voiceDialog.statusText;
                        if (colorStatusText == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("statusText");
                            throw null;
                        }
                        colorStatusText.setTextColor(-50384);
                        TextView timerLabel = voiceDialog.timerText;
                        if (timerLabel == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("timerText");
                            throw null;
                        }
                        // The label is reset to 0:00 before the timerTick runnable is posted to
                        // the label's message queue.
                        timerLabel.setText("0:00");
                        View timerView = voiceDialog.timerText;
                        if (timerView == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("timerText");
                            throw null;
                        }
                        timerView.post(voiceDialog.timerTick);
                        // onRecordStart runs after recording, the start time and the saved text
                        // are set, so it sees the new state.
                        voiceDialog.onRecordStart.invoke();
                        // gradientDrawable stays null for any other background type, and then the
                        // button colour is left unchanged.
                        Drawable background = view.getBackground();
                        if (background instanceof GradientDrawable) {
                            gradientDrawable = (GradientDrawable) background;
                        }
                        if (gradientDrawable != null) {
                            gradientDrawable.setColor(-50384);
                        }
                    }
                } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && voiceDialog.recording) {
                    // This listener never sets recording back to false. On release it only calls
                    // onRecordStop and recolours the button.
                    voiceDialog.onRecordStop.invoke();
                    Drawable background = view.getBackground();
                    if (background instanceof GradientDrawable) {
                        gradientDrawable = (GradientDrawable) background;
                    }
                    if (gradientDrawable != null) {
                        gradientDrawable.setColor(-3390396);
                    }
                }
                // Mode 0 consumes every event, including moves, so the view's own touch handling,
                // clicks included, never runs for these touches.
                return true;
            default:
                // Returning false leaves the touch to the view's normal handling.
                return false;
        }
    }
}
