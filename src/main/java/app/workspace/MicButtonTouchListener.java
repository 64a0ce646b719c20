/*
 * Handles touches on the microphone view and on the other buttons that share this listener. A
 * press on the microphone view starts or stops voice input, a press on another button runs its
 * handler from the map, and moving past a threshold turns any press into a drag of micButton. All
 * gesture state lives in Ref holders shared with the runnables it posts, so a pending hold, haptic
 * runnable or toolbar toggle can be cancelled and receives the drag flag. Each gesture runs DOWN,
 * then any MOVE events, then UP or CANCEL, which clean up and reset the drag flag.
 */
package app.workspace;

import android.speech.SpeechRecognizer;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.connection.PreferencesHolder;
import app.input.DelayedHapticRunnable;
import app.terminal.VoiceInputDialog;
import app.terminal.RecordingIndicatorView;
import com.sytator.ui.workspace.WorkspaceActivity;

import java.util.Map;

import androidx.core.math.MathUtils;
import androidx.lifecycle.LifecycleOwnerKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/**
 * Touch listener for the mic button container — handles tap, long press, and drag.
 */
public final class MicButtonTouchListener implements View.OnTouchListener {
    /**
     * Bounds for dragging: micButton is clamped and snapped within this container's width and
     * height.
     */
    public final FrameLayout container;
    public final Ref.FloatRef startRawX;
    public final Ref.FloatRef startRawY;
    public final Ref.FloatRef startViewX;
    public final FrameLayout micButton;
    public final Ref.FloatRef startViewY;
    public final Ref.BooleanRef dragState;
    public final RecordingIndicatorView micView;
    public final Ref.ObjectRef longPressState;
    public final Object handlers;
    public final ImageView imageButton;
    public final Ref.ObjectRef pendingTapState;
    /**
     * Scales the 16-unit drag threshold; a value of 2.0 gives a 32 px radius.
     */
    public final float touchSlop;
    public final Ref.BooleanRef micState;
    public final WorkspaceActivity activity;
    /**
     * Gap in pixels kept from the left or right edge after a drag snaps the button.
     */
    public final int edgeMargin;
    public final int holdMode;
    public final Ref.ObjectRef hapticState;

    public MicButtonTouchListener(FrameLayout container, Ref.FloatRef startRawX, Ref.FloatRef startRawY, Ref.FloatRef startViewX, FrameLayout micButton, Ref.FloatRef startViewY, Ref.BooleanRef dragState, RecordingIndicatorView micView, Ref.ObjectRef longPressState, Map handlers, ImageView imageButton, Ref.ObjectRef pendingTapState, float touchSlop, Ref.BooleanRef micState, WorkspaceActivity activity, int edgeMargin, int holdMode, Ref.ObjectRef hapticState) {
        this.container = container;
        this.startRawX = startRawX;
        this.startRawY = startRawY;
        this.startViewX = startViewX;
        this.micButton = micButton;
        this.startViewY = startViewY;
        this.dragState = dragState;
        this.micView = micView;
        this.longPressState = longPressState;
        this.handlers = handlers;
        this.imageButton = imageButton;
        this.pendingTapState = pendingTapState;
        this.touchSlop = touchSlop;
        this.micState = micState;
        this.activity = activity;
        this.edgeMargin = edgeMargin;
        this.holdMode = holdMode;
        this.hapticState = hapticState;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Read on every event, so the clamp and the snap follow the container's current size.
        int width = container.getWidth();
        int height = container.getHeight();
        int action = event.getAction();

        if (action == MotionEvent.ACTION_DOWN) {
            startRawX.element = event.getRawX();
            startRawY.element = event.getRawY();
            startViewX.element = micButton.getX();
            startViewY.element = micButton.getY();
            dragState.element = false;
            // The microphone view waits 150 ms before its hold runnable runs; other buttons act at
            // once.
            if (v == micView) {
                RecordingLongPressRunnable hold = new RecordingLongPressRunnable(dragState, micState, activity, v, micView, holdMode);
                longPressState.element = hold;
                micView.postDelayed(hold, 150L);
            } else {
                v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                // Views absent from the map get only the tap feedback. For a mapped view, the
                // handler runs immediately, any earlier haptic runnable is cleared, and a
                // DelayedHapticRunnable sharing the drag flag is posted 400 ms later.
                Function0 handler = (Function0) ((Map) handlers).get(v);
                if (handler != null) {
                    handler.invoke();
                    WorkspaceActivity.clearPendingAction(hapticState, v);
                    DelayedHapticRunnable repeat = new DelayedHapticRunnable(dragState, handler, v);
                    hapticState.element = repeat;
                    v.postDelayed(repeat, 400L);
                }
                if (v == imageButton) {
                    // The keyboard toolbar toggle from DelayedTask kind 0 fires after 500 ms
                    // unless the gesture ends or becomes a drag first.
                    DelayedTask toggle = new DelayedTask(dragState, v, activity, hapticState, 0);
                    pendingTapState.element = toggle;
                    v.postDelayed(toggle, 500L);
                }
            }
            // Returning true consumes the down event, which keeps the following MOVE and UP events
            // coming to this listener.
            return true;
        }

        if (action == MotionEvent.ACTION_MOVE) {
            float dx = event.getRawX() - startRawX.element;
            float dy = event.getRawY() - startRawY.element;
            if (!dragState.element) {
                // A drag starts once the finger has moved more than 16 dp.
                float slop = 16 * touchSlop;
                // Squared distances avoid a square root: with a 32 px slop, dx 20 and dy 25 give
                // 1025, just over 1024, so the drag begins.
                if (dy * dy + dx * dx > slop * slop) {
                    dragState.element = true;
                    // Starting a drag cancels every pending delayed action so none fires under the
                    // moving finger.
                    Runnable longPress = (Runnable) longPressState.element;
                    if (longPress != null) {
                        micView.removeCallbacks(longPress);
                    }
                    WorkspaceActivity.clearPendingAction(hapticState, v);
                    Runnable pendingTap = (Runnable) pendingTapState.element;
                    if (pendingTap != null) {
                        v.removeCallbacks(pendingTap);
                    }
                    pendingTapState.element = null;
                    // A drag while recording ends recording fully: continuous listening is
                    // switched off, the recognizer released, the overlay hidden, and a running
                    // dialog stopped and detached from its listener.
                    if (micState.element) {
                        activity.continuousListening = false;
                        activity.releaseRecognizer();
                        activity.hideRecordingOverlay();
                        VoiceInputDialog session = activity.voiceDialog;
                        if (session != null && session.running) {
                            session.stop();
                            VoiceInputDialog current = activity.voiceDialog;
                            if (current != null) {
                                current.setListener(null);
                            }
                        }
                        activity.updateMicButton();
                        micState.element = false;
                    }
                }
            }
            if (dragState.element) {
                // Positions are measured from where the button was at DOWN and stay inside the
                // container.
                micButton.setX(MathUtils.clamp(startViewX.element + dx, 0.0F, width - micButton.getWidth()));
                micButton.setY(MathUtils.clamp(startViewY.element + dy, 0.0F, height - micButton.getHeight()));
            }
            return true;
        }

        // Values 1 and 3 are ACTION_UP and ACTION_CANCEL; any other action, including
        // secondary-pointer events, is not consumed.
        if (action != 1 && action != 3) {
            return false;
        }

        // A lift or cancel clears all three pending holders, so nothing posted during the gesture
        // fires after it.
        Runnable longPress = (Runnable) longPressState.element;
        if (longPress != null) {
            micView.removeCallbacks(longPress);
        }
        longPressState.element = null;
        WorkspaceActivity.clearPendingAction(hapticState, v);
        Runnable pendingTap = (Runnable) pendingTapState.element;
        if (pendingTap != null) {
            v.removeCallbacks(pendingTap);
        }
        pendingTapState.element = null;

        if (dragState.element) {
            // Snap to the nearer side and remember the position.
            boolean snapRight = micButton.getWidth() / 2.0F + micButton.getX() > width / 2.0F;
            int margin = edgeMargin;
            micButton.setX(snapRight ? (float) (width - micButton.getWidth() - margin) : margin);
            activity.getPreferencesHolder().preferences.edit().putBoolean("mic_button_right", snapRight).apply();
            PreferencesHolder holder = activity.getPreferencesHolder();
            // Stores the bottom edge as a fraction of the height: a 120 px button at y 1500 in an
            // 1800 px container gives 0.9.
            float yRatio = (micButton.getY() + micButton.getHeight()) / height;
            holder.preferences.edit().putFloat("mic_button_y", yRatio).apply();
        } else {
            // Without a drag, a cancel is treated the same as a lift.
            boolean listening = micState.element;
            if (listening && v == micView) {
                activity.continuousListening = false;
                String engine = activity.getPreferencesHolder().preferences.getString("speech_engine", "google");
                // A null engine string falls back to google. Only parakeet stops the session and
                // then launches ResultCallbackCoroutine in the activity's lifecycle scope; other
                // engines stop the session and the recognizer.
                if ((engine != null ? engine : "google").equals("parakeet")) {
                    VoiceInputDialog session = activity.voiceDialog;
                    if (session != null) {
                        session.stop();
                    }
                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, cont) -> ResultCallbackCoroutineKt.ResultCallbackCoroutine(activity, session, cont));
                } else {
                    VoiceInputDialog session = activity.voiceDialog;
                    if (session != null) {
                        session.stop();
                    }
                    SpeechRecognizer recognizer = activity.speechRecognizer;
                    if (recognizer != null) {
                        recognizer.stopListening();
                    }
                }
            } else if (!listening && v == micView && activity.voiceDialog == null) {
                activity.startVoiceInput();
            }
        }
        // Reset so the next gesture starts as a tap.
        dragState.element = false;
        return true;
    }
}
