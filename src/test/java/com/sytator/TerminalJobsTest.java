/*
 * Drives the workspace screen against a test SSH server that the rule provides. The tests connect
 * a saved profile, type into the terminal and read the answer back, connect with a key under a
 * wrong and then a right passphrase, shrink the terminal so its new size reaches the server, and
 * check the foreground connection service's notification. Every result that arrives asynchronously
 * is polled with Workspaces.await rather than asserted at once.
 */
package com.sytator;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.view.View;
import app.model.AuthType;
import app.model.ConnectionState;
import com.sytator.service.SshConnectionService;
import com.sytator.testing.AppRule;
import com.sytator.testing.Screens;
import com.sytator.testing.TestSshServer;
import com.sytator.testing.Workspaces;
import com.sytator.ui.workspace.WorkspaceActivity;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Connect and terminal, resize and the connection notification, and key authentication. */
@RunWith(RobolectricTestRunner.class)
public class TerminalJobsTest {
  @Rule public final AppRule app = AppRule.withSshServer();

  @Test
  public void connectAndTerminal_passwordProfile_outputInputAndTitle() throws Exception {
    WorkspaceActivity a = app.connect("dev box");
    // Once connected, the connecting overlay must be hidden.
    assertEquals(View.GONE, a.overlayConnecting.getVisibility());
    assertEquals("tester@127.0.0.1", a.textTitle.getText().toString());
    assertTrue(Screens.texts(a.sessionTabBar).contains("dev box"));

    // The shell drops the empty '' quotes, so "hello" on screen can only come from the shell's
    // output and not from the echoed input. The server must still receive the raw line ending in
    // the carriage return that Enter sends.
    Workspaces.typeLine(a, "echo hel''lo");
    Workspaces.await("the shell's answer on screen", () -> Workspaces.screen(a).contains("hello"));
    assertTrue(app.server.shellInput.toString().contains("echo hel''lo\r"));

    // printf emits an OSC 0 sequence, ESC ] 0 ; title BEL, which the emulator turns into the tab's
    // title.
    Workspaces.typeLine(a, "printf '\\033]0;build-box\\007'");
    Workspaces.await("the OSC title on the tab", () -> Screens.texts(a.sessionTabBar).contains("build-box"));
  }

  @Test
  public void keyProfile_wrongPassphraseShowsTheError_rightOneConnects() throws Exception {
    String key = TestSshServer.resource("keys/id_ed25519");
    // This profile has no password, the test key and the passphrase "wrong"; a failed connect ends
    // in ERROR with a message and no session.
    WorkspaceActivity wrong = app.open(Workspaces.saveProfile(app.server, "bad key", AuthType.PRIVATE_KEY, null, key, "wrong"));
    Workspaces.await("error state", () -> wrong.getSessionViewModel().connectionState.getValue() == ConnectionState.ERROR);
    assertNotNull(wrong.getSessionViewModel().errorMessage.getValue());
    assertTrue(wrong.getSessionViewModel().sessions.getValue().isEmpty());

    WorkspaceActivity a = Workspaces.awaitConnected(app.open(
        Workspaces.saveProfile(app.server, "key box", AuthType.PRIVATE_KEY, null, key, TestSshServer.KEY_PASSPHRASE)));
    // The shell expands $((6*7)) to 42, so "key-42" proves that the command ran over the
    // key-authenticated session.
    Workspaces.typeLine(a, "echo key-$((6*7))");
    Workspaces.await("the shell's answer on screen", () -> Workspaces.screen(a).contains("key-42"));
  }

  @Test
  public void resize_newTerminalSizeReachesThePty() throws Exception {
    WorkspaceActivity a = app.connect("dev box");
    View t = a.terminalView;
    // Halving the view's bounds changes its column and row count, and the test then reads the new
    // size back from the view.
    t.layout(t.getLeft(), t.getTop(), t.getLeft() + t.getWidth() / 2, t.getTop() + t.getHeight() / 2);
    int cols = a.terminalView.getColumns(), rows = a.terminalView.getRows();
    assertTrue(cols > 0 && rows > 0);
    // windowChanges holds "colsxrows" strings. The await message includes everything received so
    // far, to show what did arrive if it times out.
    Workspaces.await("window change " + cols + "x" + rows + " at the server, got " + app.server.windowChanges,
        () -> app.server.windowChanges.contains(cols + "x" + rows));
    // The emulator's screen must have been resized to the same column count.
    assertEquals(cols, a.terminalView.getEmulator().screen.columns);
  }

  @Test
  public void connectionNotification_whileConnectedGoneAfterDisconnect() throws Exception {
    WorkspaceActivity a = app.connect("dev box");
    // Robolectric only records the start intent, so the test creates the service from that intent
    // and runs its start command itself.
    Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    assertEquals(SshConnectionService.class.getName(), started.getComponent().getClassName());
    SshConnectionService service = Robolectric.buildService(SshConnectionService.class, started).create().startCommand(0, 1).get();
    Notification shown = shadowOf(service).getLastForegroundNotification();
    assertEquals("Connected to 127.0.0.1", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

    // Closing the only session must end the connection and stop the service.
    a.closeSession(a.getSessionViewModel().activeSessionId.getValue());
    // Each getNextStoppedService call consumes one record, so the poll keeps reading until the
    // service's stop appears.
    Workspaces.await("the service stopped", () -> {
      Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
      return stopped != null && stopped.getComponent().getClassName().equals(SshConnectionService.class.getName());
    });
  }
}
