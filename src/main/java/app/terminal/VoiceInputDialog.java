/*
 * Builds a hold-to-talk dictation dialog in code and splices recognised speech into its text
 * field. Touches on the record button go to RecordTouchListener, and startRecording feeds that
 * same listener a synthetic press. The recogniser's results come back through onPartialResult and
 * onFinalResult, and both go to insert. insert always rebuilds the field from textBeforeRecording
 * and the saved selection, so each partial result replaces the previous one instead of adding to
 * it. The recording flag gates timerTick; stop clears it and cancels the pending tick, and dismiss
 * always calls stop before closing.
 */
package app.terminal;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * The voice input dialog: holding the record button records, recognised text is written into the
 * text field at the selection, Send hands the edited text to onResult and Cancel calls onCancel.
 */
public final class VoiceInputDialog extends Dialog {
    /**
     * Each callback defaults to a no-op that returns Unit, so it can be invoked safely before a
     * caller assigns its own.
     */
    public Function0<Unit> onRecordStart = () -> Unit.INSTANCE;
    public Function0<Unit> onRecordStop = () -> Unit.INSTANCE;
    public Function0<Unit> onCancel = () -> Unit.INSTANCE;
    public Function1<String, Unit> onResult = text -> Unit.INSTANCE;
    public Object listener;

    public EditText editText;
    public TextView statusText;
    public TextView timerText;
    /**
     * While recording is true, timerTick keeps rescheduling itself; running is set by show and
     * cleared by dismiss.
     */
    public boolean recording;
    public boolean running;
    public long recordStartTime;
    /**
     * This is the snapshot that insert splices into, with the two selection ends. The ends may
     * come in either order or lie out of range, because insert clamps them.
     */
    public String textBeforeRecording = "";
    public int selectionStart;
    public int selectionEnd;

    // Shows the time since recording started as m:ss, once a second while recording.
    public final Runnable timerTick = new Runnable() {
        @Override
        public void run() {
            if (!recording) return;
            // elapsedRealtime is monotonic, so the elapsed time ignores wall-clock changes;
            // integer division drops the partial second.
            long seconds = (SystemClock.elapsedRealtime() - recordStartTime) / 1000;
            // Locale.US keeps the digits ASCII in every locale; for example, 125 seconds shows as
            // 2:05.
            timerText.setText(String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60));
            // Each tick reposts itself a second later. The value is recomputed from the start time
            // each time, so late delivery never adds up in the display.
            timerText.postDelayed(this, 1000L);
        }
    };

    public VoiceInputDialog(Context context) {
        super(context);
        // Sizes are given in dp and converted with the display density; for example, 16 dp at
        // density 3 is 48 px.
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (16 * density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        statusText = new TextView(context);
        statusText.setText("Hold the button to record");
        root.addView(statusText);

        editText = new EditText(context);
        editText.setMinLines(3);
        editText.setGravity(Gravity.TOP | Gravity.START);
        root.addView(editText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        timerText = new TextView(context);
        timerText.setText("0:00");
        timerText.setGravity(Gravity.CENTER);
        root.addView(timerText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        TextView recordButton = new TextView(context);
        recordButton.setText("Hold to talk");
        recordButton.setTextColor(0xFFFFFFFF);
        recordButton.setGravity(Gravity.CENTER);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(-3390396);
        recordButton.setBackground(background);
        // startRecording builds the same listener kind 0 with this dialog, so a real touch and a
        // programmatic start take one path.
        recordButton.setOnTouchListener(new RecordTouchListener(0, this));
        // The button is 96 dp both ways, so the oval background draws as a circle.
        int size = (int) (96 * density);
        LinearLayout.LayoutParams recordParams = new LinearLayout.LayoutParams(size, size);
        recordParams.gravity = Gravity.CENTER_HORIZONTAL;
        recordParams.topMargin = padding;
        recordParams.bottomMargin = padding;
        root.addView(recordButton, recordParams);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        Button cancel = new Button(context);
        cancel.setText("Cancel");
        cancel.setOnClickListener(new DialogClickListener(this, 0));
        buttons.addView(cancel);
        Button send = new Button(context);
        send.setText("Send");
        send.setOnClickListener(new DialogClickListener(this, 1));
        buttons.addView(send);
        root.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        setTitle("Voice input");
        setContentView(root);
        // As wide as the screen allows, so the status, the text and both buttons show in full.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Taps outside the window do not close the dialog, so a stray touch cannot end a
        // dictation.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void show() {
        running = true;
        super.show();
    }

    @Override
    public void dismiss() {
        // stop runs first, clearing recording and removing the queued tick, so timerTick cannot
        // run after the window is gone.
        stop();
        running = false;
        super.dismiss();
    }

    /**
     * Starts recording as a press on the record button does (hold-to-talk). The press goes to the status line, so the
     * record button keeps its idle colour: only its own release would turn it back.
     */
    public void startRecording() {
        // A synthetic ACTION_DOWN at time 0 and position 0,0, handed to a new listener as if it
        // came from a real touch.
        MotionEvent press = MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_DOWN, 0f, 0f, 0);
        new RecordTouchListener(0, this).onTouch(statusText, press);
        // The event was taken from MotionEvent's pool, so it is returned here and must not be used
        // afterwards.
        press.recycle();
    }

    /** Ends the recording: the timer stops and the status says so. */
    public void stop() {
        recording = false;
        // Removing the callback cancels a tick that is already queued; the cleared flag also stops
        // a tick that runs anyway.
        timerText.removeCallbacks(timerTick);
        statusText.setText("Hold the button to record");
        statusText.setTextColor(0xFF9E9E9E);
    }

    public void setListener(Object listener) {
        this.listener = listener;
    }

    public void onPartialResult(String text) {
        insert(text);
    }

    public void onFinalResult(String text) {
        // A null final result counts as empty text, which removes the selected span and keeps the
        // rest of the snapshot.
        insert(text != null ? text : "");
    }

    // Replaces the selection that was current when recording started with the recognised text.
    private void insert(String text) {
        String before = textBeforeRecording;
        // The lower end is clamped to 0..length. For example, with snapshot "hello world" and
        // selection 8 and 6, start is 6 and end is 8, giving "hello " + text + "rld".
        int start = Math.max(0, Math.min(Math.min(selectionStart, selectionEnd), before.length()));
        // end is never below start. A selection past the text, such as 20..25 on "abc", becomes
        // 3..3, so the text is appended.
        int end = Math.max(start, Math.min(Math.max(selectionStart, selectionEnd), before.length()));
        editText.setText(before.substring(0, start) + text + before.substring(end));
        // The cursor lands just after the inserted text, at start plus its length.
        editText.setSelection(start + text.length());
    }
}
