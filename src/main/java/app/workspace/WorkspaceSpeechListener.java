/*
 * Receives speech recognizer callbacks for the workspace's voice input and feeds text to a voice
 * input dialog. Recognized phrases are joined with spaces into a transcript builder that is passed
 * in at construction and handed on to each restart. Partial hypotheses are shown appended to that
 * builder but are not stored. When the activity's continuousListening flag is set, a finished
 * result or a timeout, no match or too-many-requests error releases the recognizer and posts a
 * restart on the terminal view. Otherwise the dialog gets the final transcript, or null if it is
 * empty, and voice input is stopped and the recognizer released. The three mode values behave
 * alike except for the restart runnable's first argument and an error log in mode 1.
 */
package app.workspace;

import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.view.View;

import app.terminal.VoiceInputDialog;
import app.terminal.RecordingIndicatorView;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import com.sytator.ui.workspace.WorkspaceActivity;

import java.util.ArrayList;

public final class WorkspaceSpeechListener implements RecognitionListener {

    /**
     * Picks the restart runnable's first argument. Mode 0 posts 0 or 1, mode 1 posts 2 or 3, and
     * any other mode posts 4 or 5: the even value after an error and the odd one after a result.
     * Mode 1 also logs errors.
     */
    public final int mode;
    /**
     * Holds only finished results. onResults changes it in place, it is passed to each restart
     * runnable, and nothing here clears it between recognizer sessions.
     */
    public final StringBuilder transcript;
    /**
     * Receives partial text while speech is coming in, and the final text or null when listening
     * ends.
     */
    public final VoiceInputDialog resultSink;
    public final WorkspaceActivity activity;

    public WorkspaceSpeechListener(int mode, VoiceInputDialog voiceDialog, WorkspaceActivity workspaceActivity, StringBuilder transcript) {
        this.mode = mode;
        this.transcript = transcript;
        this.resultSink = voiceDialog;
        this.activity = workspaceActivity;
    }

    /**
     * Every mode ignores the start of speech.
     */
    @Override
    public final void onBeginningOfSpeech() {
        switch (this.mode) {
            case 0:
                break;
            case 1:
                break;
            default:
                break;
        }
    }

    /**
     * Every mode ignores raw audio buffers.
     */
    @Override
    public final void onBufferReceived(byte[] buffer) {
        switch (this.mode) {
            case 0:
                break;
            case 1:
                break;
            default:
                break;
        }
    }

    /**
     * Every mode ignores the end of speech; results and errors drive what happens next.
     */
    @Override
    public final void onEndOfSpeech() {
        switch (this.mode) {
            case 0:
                break;
            case 1:
                break;
            default:
                break;
        }
    }

    @Override
    public final void onError(final int errorCode) {
        switch (this.mode) {
            case 0: {
                final WorkspaceActivity workspaceActivity = this.activity;
                // While listening continuously, restart after speech timeout (6), no match (7) or too many requests (10)
                if (workspaceActivity.continuousListening && (errorCode == SpeechRecognizer.ERROR_NO_MATCH || errorCode == SpeechRecognizer.ERROR_SPEECH_TIMEOUT || errorCode == SpeechRecognizer.ERROR_TOO_MANY_REQUESTS)) {
                    // The recognizer is released before the restart is scheduled, and the restart
                    // waits 500 ms on the terminal view's handler instead of running inside this
                    // callback.
                    workspaceActivity.releaseRecognizer();
                    View view = workspaceActivity.terminalView;
                    if (view == null) {
                        // If terminalView was never set, this throws instead of posting, after the
                        // recognizer has already been released.
                        Intrinsics.throwUninitializedPropertyAccessException("terminalView");
                        throw null;
                    }
                    final StringBuilder transcript = this.transcript;
                    final VoiceInputDialog voiceDialog = this.resultSink;
                    // Mode 0 passes 0, its value for a restart after an error, along with the same
                    // dialog, activity and transcript object.
                    view.postDelayed(new SpeechRestartRunnable(0, voiceDialog, workspaceActivity, transcript), 500L);
                    return;
                }
                // Any other error, or any error while not listening continuously, ends the
                // session; clearing the flag first means later callbacks here will not schedule
                // another restart.
                workspaceActivity.continuousListening = false;
                String text = this.transcript.toString();
                VoiceInputDialog voiceDialog = this.resultSink;
                String result = null;
                // An empty transcript is reported as null, not as an empty string.
                if (text.length() != 0) {
                    result = text;
                }
                // The dialog gets the result before voice input is stopped and the recognizer
                // released.
                voiceDialog.onFinalResult(result);
                workspaceActivity.stopVoiceInput();
                workspaceActivity.releaseRecognizer();
                return;
            }

            case 1: {
                // Only this mode logs the raw error code, then handles it the same way as mode 0.
                Log.w("WorkspaceActivity", "Speech onError: " + errorCode);
                final WorkspaceActivity workspaceActivity = this.activity;
                if (workspaceActivity.continuousListening && (errorCode == SpeechRecognizer.ERROR_NO_MATCH || errorCode == SpeechRecognizer.ERROR_SPEECH_TIMEOUT || errorCode == SpeechRecognizer.ERROR_TOO_MANY_REQUESTS)) {
                    workspaceActivity.releaseRecognizer();
                    View view = workspaceActivity.terminalView;
                    if (view == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("terminalView");
                        throw null;
                    }
                    final StringBuilder transcript = this.transcript;
                    final VoiceInputDialog voiceDialog = this.resultSink;
                    // Mode 1 posts restart value 2 with the same 500 ms delay.
                    view.postDelayed(new SpeechRestartRunnable(2, voiceDialog, workspaceActivity, transcript), 500L);
                    return;
                }
                // Errors that do not restart end the session exactly as in mode 0.
                workspaceActivity.continuousListening = false;
                String text = this.transcript.toString();
                VoiceInputDialog voiceDialog = this.resultSink;
                String result = null;
                if (text.length() != 0) {
                    result = text;
                }
                voiceDialog.onFinalResult(result);
                workspaceActivity.stopVoiceInput();
                workspaceActivity.releaseRecognizer();
                return;
            }

            default: {
                final WorkspaceActivity workspaceActivity = this.activity;
                // Same restart test as the other modes, without logging.
                if (workspaceActivity.continuousListening && (errorCode == SpeechRecognizer.ERROR_NO_MATCH || errorCode == SpeechRecognizer.ERROR_SPEECH_TIMEOUT || errorCode == SpeechRecognizer.ERROR_TOO_MANY_REQUESTS)) {
                    workspaceActivity.releaseRecognizer();
                    View view = workspaceActivity.terminalView;
                    if (view == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("terminalView");
                        throw null;
                    }
                    final StringBuilder transcript = this.transcript;
                    final VoiceInputDialog voiceDialog = this.resultSink;
                    // Any mode other than 0 or 1 posts restart value 4.
                    view.postDelayed(new SpeechRestartRunnable(4, voiceDialog, workspaceActivity, transcript), 500L);
                    return;
                }
                workspaceActivity.continuousListening = false;
                String text = this.transcript.toString();
                VoiceInputDialog voiceDialog = this.resultSink;
                String result = null;
                if (text.length() != 0) {
                    result = text;
                }
                voiceDialog.onFinalResult(result);
                workspaceActivity.stopVoiceInput();
                workspaceActivity.releaseRecognizer();
                return;
            }
        }
    }

    /**
     * Every mode ignores recognizer events.
     */
    @Override
    public final void onEvent(int eventType, Bundle bundle) {
        switch (this.mode) {
            case 0:
                break;
            case 1:
                break;
            default:
                break;
        }
    }

    @Override
    public final void onPartialResults(Bundle bundle) {
        switch (this.mode) {
            case 0: {
                ArrayList<String> stringArrayList;
                String partial;
                // Takes the first hypothesis under the recognizer's results key; a null bundle, a
                // missing list or an empty list all give null.
                if (bundle == null || (stringArrayList = bundle.getStringArrayList("results_recognition")) == null) {
                    partial = null;
                } else {
                    partial = (String) CollectionsKt.firstOrNull(stringArrayList);
                }
                // Null or empty partials are dropped without touching the dialog.
                if (partial != null && partial.length() != 0) {
                    StringBuilder transcript = this.transcript;
                    String text;
                    // The partial is shown after the stored transcript but never appended to it,
                    // so the next partial replaces it. For example, transcript "git" and partial
                    // "stat" show "git stat" while the builder stays "git".
                    if (transcript.length() > 0) {
                        text = transcript + " " + partial;
                    } else {
                        text = partial;
                    }
                    this.resultSink.onPartialResult(text);
                    return;
                }
                return;
            }

            // Same as mode 0: the partial is shown on top of the transcript without being stored.
            case 1: {
                ArrayList<String> stringArrayList;
                String partial;
                if (bundle == null || (stringArrayList = bundle.getStringArrayList("results_recognition")) == null) {
                    partial = null;
                } else {
                    partial = (String) CollectionsKt.firstOrNull(stringArrayList);
                }
                if (partial != null && partial.length() != 0) {
                    StringBuilder transcript = this.transcript;
                    String text;
                    if (transcript.length() > 0) {
                        text = transcript + " " + partial;
                    } else {
                        text = partial;
                    }
                    this.resultSink.onPartialResult(text);
                    return;
                }
                return;
            }

            // Identical to mode 0 for any other mode value.
            default: {
                ArrayList<String> stringArrayList;
                String partial;
                if (bundle == null || (stringArrayList = bundle.getStringArrayList("results_recognition")) == null) {
                    partial = null;
                } else {
                    partial = (String) CollectionsKt.firstOrNull(stringArrayList);
                }
                if (partial != null && partial.length() != 0) {
                    StringBuilder transcript = this.transcript;
                    String text;
                    if (transcript.length() > 0) {
                        text = transcript + " " + partial;
                    } else {
                        text = partial;
                    }
                    this.resultSink.onPartialResult(text);
                    return;
                }
                return;
            }
        }
    }

    /**
     * Every mode ignores the ready signal.
     */
    @Override
    public final void onReadyForSpeech(Bundle bundle) {
        switch (this.mode) {
            case 0:
                break;
            case 1:
                break;
            default:
                break;
        }
    }

    @Override
    public final void onResults(Bundle bundle) {
        switch (this.mode) {
            case 0: {
                ArrayList<String> stringArrayList;
                String recognized;
                // Reads the first hypothesis the same way onPartialResults does.
                if (bundle == null || (stringArrayList = bundle.getStringArrayList("results_recognition")) == null) {
                    recognized = null;
                } else {
                    recognized = (String) CollectionsKt.firstOrNull(stringArrayList);
                }
                StringBuilder transcript = this.transcript;
                VoiceInputDialog voiceDialog = this.resultSink;
                String text;
                // A non-empty result is added to the transcript with a single space between
                // phrases, so "git" plus "status" becomes "git status". The whole text is shown as
                // a partial, since listening may continue.
                if (recognized != null && recognized.length() != 0) {
                    if (transcript.length() > 0) {
                        transcript.append(" ");
                    }
                    transcript.append(recognized);
                    text = transcript.toString();
                    Intrinsics.checkNotNullExpressionValue(text, "toString(...)");
                    voiceDialog.onPartialResult(text);
                }
                final WorkspaceActivity workspaceActivity = this.activity;
                // In continuous mode the session restarts even when this result was empty.
                if (workspaceActivity.continuousListening) {
                    workspaceActivity.releaseRecognizer();
                    View view = workspaceActivity.terminalView;
                    if (view == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("terminalView");
                        throw null;
                    }
                    // A restart after a result uses value 1 and a 300 ms delay, shorter than the
                    // 500 ms used after errors.
                    view.postDelayed(new SpeechRestartRunnable(1, voiceDialog, workspaceActivity, transcript), 300L);
                } else {
                    // Without continuous listening the full transcript is final, and an empty one
                    // becomes null.
                    String fullText = transcript.toString();
                    if (fullText.length() != 0) {
                        text = fullText;
                    } else {
                        text = null;
                    }
                    voiceDialog.onFinalResult(text);
                    // stopVoiceInput runs before releaseRecognizer, in the same order as the error
                    // path.
                    workspaceActivity.stopVoiceInput();
                    workspaceActivity.releaseRecognizer();
                }
                return;
            }

            // Same as mode 0 except for the restart value.
            case 1: {
                ArrayList<String> stringArrayList;
                String recognized;
                if (bundle == null || (stringArrayList = bundle.getStringArrayList("results_recognition")) == null) {
                    recognized = null;
                } else {
                    recognized = (String) CollectionsKt.firstOrNull(stringArrayList);
                }
                StringBuilder transcript = this.transcript;
                VoiceInputDialog voiceDialog = this.resultSink;
                String text;
                if (recognized != null && recognized.length() != 0) {
                    if (transcript.length() > 0) {
                        transcript.append(" ");
                    }
                    transcript.append(recognized);
                    text = transcript.toString();
                    Intrinsics.checkNotNullExpressionValue(text, "toString(...)");
                    voiceDialog.onPartialResult(text);
                }
                final WorkspaceActivity workspaceActivity = this.activity;
                if (workspaceActivity.continuousListening) {
                    workspaceActivity.releaseRecognizer();
                    View view = workspaceActivity.terminalView;
                    if (view == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("terminalView");
                        throw null;
                    }
                    // Mode 1 uses restart value 3, again after 300 ms.
                    view.postDelayed(new SpeechRestartRunnable(3, voiceDialog, workspaceActivity, transcript), 300L);
                } else {
                    String fullText = transcript.toString();
                    if (fullText.length() != 0) {
                        text = fullText;
                    } else {
                        text = null;
                    }
                    voiceDialog.onFinalResult(text);
                    workspaceActivity.stopVoiceInput();
                    workspaceActivity.releaseRecognizer();
                }
                return;
            }

            // Same as mode 0 except for the restart value.
            default: {
                ArrayList<String> stringArrayList;
                String recognized;
                if (bundle == null || (stringArrayList = bundle.getStringArrayList("results_recognition")) == null) {
                    recognized = null;
                } else {
                    recognized = (String) CollectionsKt.firstOrNull(stringArrayList);
                }
                StringBuilder transcript = this.transcript;
                VoiceInputDialog voiceDialog = this.resultSink;
                String text;
                if (recognized != null && recognized.length() != 0) {
                    if (transcript.length() > 0) {
                        transcript.append(" ");
                    }
                    transcript.append(recognized);
                    text = transcript.toString();
                    Intrinsics.checkNotNullExpressionValue(text, "toString(...)");
                    voiceDialog.onPartialResult(text);
                }
                final WorkspaceActivity workspaceActivity = this.activity;
                if (workspaceActivity.continuousListening) {
                    workspaceActivity.releaseRecognizer();
                    View view = workspaceActivity.terminalView;
                    if (view == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("terminalView");
                        throw null;
                    }
                    // Any other mode uses restart value 5, again after 300 ms.
                    view.postDelayed(new SpeechRestartRunnable(5, voiceDialog, workspaceActivity, transcript), 300L);
                } else {
                    String fullText = transcript.toString();
                    if (fullText.length() != 0) {
                        text = fullText;
                    } else {
                        text = null;
                    }
                    voiceDialog.onFinalResult(text);
                    workspaceActivity.stopVoiceInput();
                    workspaceActivity.releaseRecognizer();
                }
                return;
            }
        }
    }

    /**
     * Every mode forwards the level to the activity's recording indicator when it has one; without
     * one, the level is dropped.
     */
    @Override
    public final void onRmsChanged(float rmsDb) {
        switch (this.mode) {
            case 0: {
                RecordingIndicatorView recordingIndicatorView = this.activity.recordingIndicator;
                if (recordingIndicatorView != null) {
                    recordingIndicatorView.addLevel(rmsDb);
                    return;
                }
                return;
            }

            case 1: {
                RecordingIndicatorView recordingIndicatorView = this.activity.recordingIndicator;
                if (recordingIndicatorView != null) {
                    recordingIndicatorView.addLevel(rmsDb);
                    return;
                }
                return;
            }

            default: {
                RecordingIndicatorView recordingIndicatorView = this.activity.recordingIndicator;
                if (recordingIndicatorView != null) {
                    recordingIndicatorView.addLevel(rmsDb);
                    return;
                }
                return;
            }
        }
    }
}
