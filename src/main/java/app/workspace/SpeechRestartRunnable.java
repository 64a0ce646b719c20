/*
 * Runs after each recognizer error or result, and either finishes dictation or starts the next
 * recognizer. The same transcript StringBuilder is handed to each new WorkspaceSpeechListener, so
 * text heard across restarts builds up in one buffer.
 */
package app.workspace;

import android.content.Intent;
import android.speech.SpeechRecognizer;

import app.terminal.VoiceInputDialog;
import com.sytator.ui.workspace.WorkspaceActivity;

/**
 * Starts a fresh recognizer for continuous listening, after an error (kinds 0, 2, 4) or a result
 * (kinds 1, 3, 5); the new listener keeps mode kind / 2 and the same transcript. When listening
 * was stopped meanwhile, the transcript so far becomes the final result instead.
 */
public final class SpeechRestartRunnable implements Runnable {
    public final int kind;
    public final VoiceInputDialog session;
    public final WorkspaceActivity activity;
    public final StringBuilder transcript;

    public SpeechRestartRunnable(int kind, VoiceInputDialog session, WorkspaceActivity activity, StringBuilder transcript) {
        this.kind = kind;
        this.session = session;
        this.activity = activity;
        this.transcript = transcript;
    }

    @Override
    public void run() {
        if (!activity.continuousListening) {
            // An empty transcript becomes null, which onFinalResult turns into empty text.
            session.onFinalResult(transcript.length() != 0 ? transcript.toString() : null);
            activity.stopVoiceInput();
            return;
        }
        // The old recognizer is released before a new one is created, so only one is held at a
        // time.
        activity.releaseRecognizer();
        SpeechRecognizer recognizer = SpeechRecognizer.createSpeechRecognizer(activity);
        // Integer division maps kinds 0 and 1 to mode 0, kinds 2 and 3 to mode 1, and kinds 4 and
        // 5 to mode 2.
        recognizer.setRecognitionListener(new WorkspaceSpeechListener(kind / 2, session, activity, transcript));
        Intent intent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
        intent.putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form");
        intent.putExtra("android.speech.extra.PARTIAL_RESULTS", true);
        // 600000 ms is ten minutes, requested as the silence lengths after which input counts as
        // complete.
        long silenceMillis = 600000;
        intent.putExtra("android.speech.extras.SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS", silenceMillis);
        intent.putExtra("android.speech.extras.SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS", silenceMillis);
        intent.putExtra("android.speech.extras.SPEECH_INPUT_MINIMUM_LENGTH_MILLIS", silenceMillis);
        recognizer.startListening(intent);
        // The recognizer is stored only after startListening, so the activity holds the live one
        // for the next releaseRecognizer.
        activity.speechRecognizer = recognizer;
    }
}
