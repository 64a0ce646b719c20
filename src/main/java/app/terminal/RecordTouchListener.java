package app.terminal;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import session.SessionController;

import e3.g_2;

public final class RecordTouchListener implements View.OnTouchListener {
    public final int mode;
    public final Object target;

    public RecordTouchListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Mode 0 drives the record button of a RecognitionSession. Any other mode watches taps for
        // a SessionController.
        switch (this.mode) {
            case 0:
                int action = motionEvent.getAction();
                GradientDrawable gradientDrawable = null;
                RecognitionSession recognitionSession = (RecognitionSession) this.target;
                // Actions 0, 1 and 3 are MotionEvent ACTION_DOWN, ACTION_UP and ACTION_CANCEL.
                if (action == 0) {
                    // Press starts recording and remembers the text and selection to insert into.
                    if (!recognitionSession.recording) {
                        view.performHapticFeedback(3);
                        recognitionSession.recording = true;
                        recognitionSession.recordStartTime = SystemClock.elapsedRealtime();
                        EditText editText = recognitionSession.editText;
                        if (editText == null) {
                            g_2.g("editText");
                            throw null;
                        }
                        recognitionSession.textBeforeRecording = editText.getText().toString();
                        TextView textView = recognitionSession.editText;
                        if (textView == null) {
                            g_2.g("editText");
                            throw null;
                        }
                        recognitionSession.selectionStart = textView.getSelectionStart();
                        TextView textView2 = recognitionSession.editText;
                        if (textView2 == null) {
                            g_2.g("editText");
                            throw null;
                        }
                        recognitionSession.selectionEnd = textView2.getSelectionEnd();
                        TextView textView3 = recognitionSession.statusText;
                        if (textView3 == null) {
                            g_2.g("statusText");
                            throw null;
                        }
                        textView3.setText("● Recording (online)");
                        TextView textView4 = recognitionSession.statusText;
                        if (textView4 == null) {
                            g_2.g("statusText");
                            throw null;
                        }
                        textView4.setTextColor(-50384);
                        TextView textView5 = recognitionSession.timerText;
                        if (textView5 == null) {
                            g_2.g("timerText");
                            throw null;
                        }
                        textView5.setText("0:00");
                        View timerView = recognitionSession.timerText;
                        if (timerView == null) {
                            g_2.g("timerText");
                            throw null;
                        }
                        // Posting timerTick starts the timer updates on the UI thread after this
                        // event is handled.
                        timerView.post(recognitionSession.timerTick);
                        recognitionSession.onRecordStart.invoke();
                        Drawable background = view.getBackground();
                        // Only a GradientDrawable background is recoloured; any other background
                        // is left as it is.
                        if (background instanceof GradientDrawable) {
                            gradientDrawable = (GradientDrawable) background;
                        }
                        if (gradientDrawable != null) {
                            gradientDrawable.setColor(-50384);
                        }
                    }
                } else if ((action == 1 || action == 3) && recognitionSession.recording) {
                    recognitionSession.onRecordStop.invoke();
                    Drawable background2 = view.getBackground();
                    if (background2 instanceof GradientDrawable) {
                        gradientDrawable = (GradientDrawable) background2;
                    }
                    if (gradientDrawable != null) {
                        gradientDrawable.setColor(-3390396);
                    }
                }
                // Consuming the touch keeps ACTION_UP and ACTION_CANCEL arriving after
                // ACTION_DOWN.
                return true;
            default:
                SessionController sessionController = (SessionController) this.target;
                sessionController.getClass();
                if (motionEvent.getAction() == 1) {
                    // A tap within 300 ms of the previous one counts as a double tap.
                    long sinceLastTap = System.currentTimeMillis() - sessionController.lastTapTime;
                    // A negative gap, caused by the wall clock moving back, also resets the flag.
                    if (sinceLastTap < 0 || sinceLastTap > 300) {
                        sessionController.doubleTap = false;
                    }
                    sessionController.handleTap();
                    // handleTap sees doubleTap true only when the previous release came within 300
                    // ms. Releases at 1000 and 1250 ms count as a double tap; releases at 1000 and
                    // 1400 ms do not.
                    sessionController.doubleTap = true;
                    sessionController.lastTapTime = System.currentTimeMillis();
                }
                // Returning false leaves the event to the view's own handling.
                return false;
        }
    }
}
