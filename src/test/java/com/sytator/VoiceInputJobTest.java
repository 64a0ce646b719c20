/*
 * Tests voice input in the workspace, feeding recognition events by hand through Robolectric's
 * ShadowSpeechRecognizer and moving the main looper's clock with later so that delayed restarts
 * run. There are two ways in: the mic toolbar button opens a VoiceInputDialog whose "Hold to talk"
 * button records, and the floating recordingIndicator records for as long as it is held and can be
 * dragged to either edge. Send writes the text to the shell unless an editor has focus. Microphone
 * permission is asked through an activity result, which answerPermission answers as the system
 * would.
 */
package com.sytator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import app.terminal.VoiceInputDialog;
import com.sytator.testing.Screens;
import com.sytator.testing.AppRule;
import com.sytator.testing.Workspaces;
import com.sytator.ui.workspace.WorkspaceActivity;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

/** Voice input in the workspace (the voice dialog, hold-to-talk, the mic button's place). */
@RunWith(RobolectricTestRunner.class)
public class VoiceInputJobTest {
  @Rule public final AppRule app = AppRule.withSshServer();

  @Test
  public void voiceDialog_sendsRecognisedTextToTerminal_cancelSendsNothing() throws Exception {
    // A connected session is needed so that what reaches the shell can be read from the server.
    WorkspaceActivity ws = app.connect("test server");
    // Granted before the tap, so no permission request interrupts the dialog.
    grantMic();
    ws.findViewById(R.id.btn_mic).performClick();
    VoiceInputDialog dialog = (VoiceInputDialog) ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    // wide enough for the whole status line and both buttons
    Screens.idle();
    View decor = dialog.getWindow().getDecorView();
    for (TextView shown : new TextView[] {dialog.statusText, (TextView) Screens.withText(decor, "Cancel"), (TextView) Screens.withText(decor, "Send")}) {
      // room is the width left after padding, and the text measured with the view's own paint must
      // fit in it, or the label would be cut.
      int room = shown.getWidth() - shown.getTotalPaddingLeft() - shown.getTotalPaddingRight();
      assertTrue(shown.getText() + " cut", room >= shown.getPaint().measureText(shown.getText().toString()));
    }

    View record = Screens.withText(dialog.getWindow().getDecorView(), "Hold to talk");
    touch(record, MotionEvent.ACTION_DOWN);
    // Pressing starts recognition straight away, and the status line says so.
    assertEquals("● Recording (online)", dialog.statusText.getText().toString());
    ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
    // Partial results replace the edit text as they arrive.
    recognizer.triggerOnPartialResults(results("echo"));
    assertEquals("echo", dialog.editText.getText().toString());
    touch(record, MotionEvent.ACTION_UP);
    // Releasing resets the status, yet the final result that arrives afterwards still replaces the
    // text, and the recognizer ends up destroyed.
    assertEquals("Hold the button to record", dialog.statusText.getText().toString());
    recognizer.triggerOnResults(results("echo voice-ok"));
    assertEquals("echo voice-ok", dialog.editText.getText().toString());
    assertTrue(recognizer.isDestroyed());

    Screens.withText(dialog.getWindow().getDecorView(), "Send").performClick();
    Screens.idle();
    assertFalse(dialog.isShowing());
    // Send writes the text to the shell followed by a carriage return, as Enter would.
    Workspaces.await("the text reaches the shell", () -> app.server.shellInput.toString().contains("echo voice-ok\r"));

    // Cancel drops the text and closes the dialog; the mic then opens a new one.
    ws.findViewById(R.id.btn_mic).performClick();
    VoiceInputDialog second = (VoiceInputDialog) ShadowDialog.getLatestDialog();
    // Each tap on the mic opens a new dialog instance.
    assertNotSame(dialog, second);
    record = Screens.withText(second.getWindow().getDecorView(), "Hold to talk");
    touch(record, MotionEvent.ACTION_DOWN);
    shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results("rm nothing"));
    // Cancel after a result: the activity drops its dialog reference and the text never reaches
    // the shell.
    Screens.withText(second.getWindow().getDecorView(), "Cancel").performClick();
    Screens.idle();
    assertFalse(second.isShowing());
    assertNull(ws.voiceDialog);
    assertFalse(app.server.shellInput.toString().contains("rm nothing"));
  }

  @Test
  public void holdToTalk_listensOnAcrossPausesUntilReleased_thenMicTapsOpenTheDialogAgain() throws Exception {
    // Opened with a null profile, because this test checks only the indicator and the dialog text.
    WorkspaceActivity ws = app.open(null);
    grantMic();
    View mic = ws.recordingIndicator;
    // The idle width is recorded to check that the indicator grows while recording and returns to
    // this size afterwards.
    int idle = mic.getLayoutParams().width;
    touch(mic, MotionEvent.ACTION_DOWN);
    // After 150 ms the press counts as a hold, which starts recording and widens the indicator.
    later(150);
    assertTrue(mic.getLayoutParams().width > idle);
    VoiceInputDialog dialog = (VoiceInputDialog) ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    assertEquals("● Recording (online)", dialog.statusText.getText().toString());
    SpeechRecognizer first = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
    // An RMS level of 10 fills the first level bar completely, 1.0.
    shadowOf(first).triggerOnRmsChanged(10f); // a loud voice fills a level bar
    assertEquals(1f, ws.recordingIndicator.levels[0], 0f);
    shadowOf(first).triggerOnResults(results("git"));
    assertEquals("git", dialog.editText.getText().toString());
    // While the mic is held, a final result gets a new recognizer started within 300 ms, so
    // listening goes on across pauses.
    later(300); // a result restarts the recognizer while the mic is held
    SpeechRecognizer second = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
    assertNotSame(first, second);
    // ERROR_NO_MATCH, a pause with nothing heard, likewise gets a new recognizer started within
    // 500 ms.
    shadowOf(second).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
    later(500); // so does a pause with no match
    SpeechRecognizer third = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
    assertNotSame(second, third);
    shadowOf(third).triggerOnPartialResults(results("stat"));
    // A partial result is joined to the earlier final text with a space: "git" + " " + "stat".
    assertEquals("git stat", dialog.editText.getText().toString());
    shadowOf(third).triggerOnResults(results("status"));
    // The final "status" replaces the partial "stat". A release at this point means no further
    // recognizer is created, and the third one is destroyed.
    touch(mic, MotionEvent.ACTION_UP); // released while the next recognizer is pending
    later(300);
    assertTrue(shadowOf(third).isDestroyed());
    assertEquals(third, ShadowSpeechRecognizer.getLatestSpeechRecognizer());
    assertEquals("git status", dialog.editText.getText().toString());
    assertEquals(idle, mic.getLayoutParams().width);

    Screens.withText(dialog.getWindow().getDecorView(), "Send").performClick();
    Screens.idle();
    assertFalse(dialog.isShowing());
    // a short tap on the mic now opens a new dialog rather than "stopping" a finished recording
    touch(mic, MotionEvent.ACTION_DOWN);
    touch(mic, MotionEvent.ACTION_UP);
    VoiceInputDialog next = (VoiceInputDialog) ShadowDialog.getLatestDialog();
    assertNotSame(dialog, next);
    assertTrue(next.isShowing());
  }

  @Test
  public void micButton_draggedSnapsToNearerEdge_keptForNextLaunch_andDragStopsListening() throws Exception {
    WorkspaceActivity ws = app.open(null);
    grantMic();
    View mic = ws.recordingIndicator;
    View button = ws.findViewById(R.id.mic_button);
    View container = ws.findViewById(R.id.floating_container);
    // The edge margin is 8 dp converted to pixels.
    float margin = 8 * ws.getResources().getDisplayMetrics().density;
    assertTrue(container.getWidth() > 0);
    // By default the button sits against the right edge: X = container width - button width -
    // margin, within half a pixel.
    assertEquals(container.getWidth() - button.getWidth() - margin, button.getX(), 0.5f); // right side by default
    Screens.touch(mic, MotionEvent.ACTION_DOWN, 300, 400);
    later(150); // held: recording
    SpeechRecognizer listening = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
    // Moving (-50, -20) from the press point passes the touch slop, so the gesture becomes a drag
    // and the recording stops.
    Screens.touch(mic, MotionEvent.ACTION_MOVE, 250, 380); // past the slop: a drag ends the recording
    assertTrue(shadowOf(listening).isDestroyed());
    assertFalse(ws.isRecording());
    // Dropped at x = 60, which is nearer the left edge, so the button snaps to X = margin.
    Screens.touch(mic, MotionEvent.ACTION_MOVE, 60, 200);
    Screens.touch(mic, MotionEvent.ACTION_UP, 60, 200);
    later(300);
    // A release that ends a drag starts no new recognizer.
    assertEquals(listening, ShadowSpeechRecognizer.getLatestSpeechRecognizer()); // no restart
    assertEquals(margin, button.getX(), 0.5f);
    // The position is saved as the button's bottom edge as a fraction of the container height,
    // along with which side it is on.
    float bottom = (button.getY() + button.getHeight()) / container.getHeight();
    android.content.SharedPreferences prefs = ws.getPreferencesHolder().preferences;
    assertFalse(prefs.getBoolean("mic_button_right", true));
    assertEquals(bottom, prefs.getFloat("mic_button_y", 0f), 0.001f);
    // The drop at y = 200 leaves the bottom edge below 0.92 of the height.
    assertTrue(bottom < 0.92f);

    // A new workspace reads the saved side and height back, giving the same X and, within a pixel,
    // the same Y.
    WorkspaceActivity again = app.open(null);
    View button2 = again.findViewById(R.id.mic_button);
    assertEquals(margin, button2.getX(), 0.5f);
    assertEquals(button.getY(), button2.getY(), 1f);
  }

  @Test
  public void micPermission_deniedShowsWhy_grantedAfterTapOrHoldOpensTheDialog_cancelFreesTheMic() throws Exception {
    WorkspaceActivity ws = app.open(null);
    // Without the permission, a tap asks for it; a denial shows a toast and opens no dialog.
    ws.findViewById(R.id.btn_mic).performClick();
    answerPermission(ws, false);
    assertEquals("Microphone permission required", ShadowToast.getTextOfLatestToast());
    assertNull(ShadowDialog.getLatestDialog());
    // Granted before the answer arrives, so the pending tap goes on to open the dialog.
    ws.findViewById(R.id.btn_mic).performClick();
    grantMic();
    answerPermission(ws, true);
    VoiceInputDialog tapped = (VoiceInputDialog) ShadowDialog.getLatestDialog();
    assertTrue(tapped.isShowing());
    Screens.withText(tapped.getWindow().getDecorView(), "Cancel").performClick();
    Screens.idle();

    // hold-to-talk asks first too, then opens the dialog; cancelling it lets the mic go
    shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
    View mic = ws.recordingIndicator;
    int idle = mic.getLayoutParams().width;
    // A hold without permission also asks first; the finger lifts before the answer, and granting
    // still opens a new dialog.
    touch(mic, MotionEvent.ACTION_DOWN);
    later(150);
    touch(mic, MotionEvent.ACTION_UP);
    grantMic();
    answerPermission(ws, true);
    VoiceInputDialog dialog = (VoiceInputDialog) ShadowDialog.getLatestDialog();
    assertNotSame(tapped, dialog);
    assertTrue(dialog.isShowing());
    Screens.withText(dialog.getWindow().getDecorView(), "Cancel").performClick();
    Screens.idle();
    // Cancelling this dialog returns the indicator to its idle width and ends recording.
    assertEquals(idle, mic.getLayoutParams().width);
    assertFalse(ws.isRecording());
  }

  @Test
  public void recognisedText_goesIntoTheFocusedEditorNotTheShell() throws Exception {
    app.server.file("notes.txt", "first\n");
    WorkspaceActivity ws = app.connect("test server");
    grantMic();
    ws.findViewById(R.id.btn_files).performClick();
    Workspaces.await("the tree lists the home folder", () -> Screens.withText(ws.fileTreePanel, "notes.txt") != null);
    Screens.withText(ws.fileTreePanel, "notes.txt").performClick();
    Workspaces.await("the file opens in the editor", () -> ws.editorPanel.editor.getText().toString().startsWith("first"));
    // The editor takes focus before the mic is tapped, so the result is routed there instead of to
    // the shell.
    ws.editorPanel.editor.requestFocus();
    Screens.idle();
    ws.findViewById(R.id.btn_mic).performClick();
    VoiceInputDialog dialog = (VoiceInputDialog) ShadowDialog.getLatestDialog();
    touch(Screens.withText(dialog.getWindow().getDecorView(), "Hold to talk"), MotionEvent.ACTION_DOWN);
    shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results("val x = 1"));
    Screens.withText(dialog.getWindow().getDecorView(), "Send").performClick();
    Screens.idle();
    // The recognised text ends up as its own line ahead of the existing "first\n", and nothing is
    // sent to the shell.
    assertEquals("val x = 1\nfirst\n", ws.editorPanel.editor.getText().toString());
    assertFalse(app.server.shellInput.toString().contains("val x"));
  }

  /** Answers the system's permission screen the way Android does (through the activity result). */
  private static void answerPermission(WorkspaceActivity ws, boolean granted) {
    // The permission request shows up as an activity started for a result; none at all fails the
    // test.
    org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(ws).getNextStartedActivityForResult();
    assertNotNull(request);
    // These are the platform's permission-request result extras. 0 is
    // PackageManager.PERMISSION_GRANTED and -1 is PERMISSION_DENIED.
    Intent data = new Intent()
        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[] {Manifest.permission.RECORD_AUDIO})
        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {granted ? 0 : -1});
    // Delivered as RESULT_OK against the recorded request intent, so that the activity's result
    // callback handles it.
    shadowOf(ws).receiveResult(request.intent, android.app.Activity.RESULT_OK, data);
    Screens.idle();
  }

  private static void later(long ms) {
    // Advances the paused main looper's clock by ms, running every delayed post that falls due.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
  }

  static void grantMic() {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
  }

  static Bundle results(String text) {
    Bundle b = new Bundle();
    // A one-candidate recognition list, the shape that both final and partial results carry.
    b.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(List.of(text)));
    return b;
  }

  static void touch(View v, int action) {
    // Touches at the view's own origin, for tests where the position does not matter.
    Screens.touch(v, action, 0, 0);
  }
}
