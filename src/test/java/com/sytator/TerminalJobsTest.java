package com.sytator;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import app.model.AuthType;
import app.model.ConnectionState;
import app.ssh.SshSessionManager;
import com.sytator.service.SshConnectionService;
import com.sytator.testing.Screens;
import com.sytator.testing.TestSshServer;
import com.sytator.testing.Workspaces;
import com.sytator.ui.workspace.WorkspaceActivity;
import java.security.KeyPair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 8 (connect and terminal), 12 (resize) and 22 (connection notification), and key parsing. */
@RunWith(RobolectricTestRunner.class)
public class TerminalJobsTest {
  static WorkspaceActivity connect(String profileId) throws Exception {
    WorkspaceActivity a = Workspaces.open(profileId).get();
    Workspaces.await("connected", () -> a.getTerminalSession().connectionState.getValue() == ConnectionState.CONNECTED
        && a.terminalView.getEmulator() != null);
    return a;
  }

  static String screen(WorkspaceActivity a) {
    return Workspaces.text(a.terminalView.getEmulator());
  }

  /** Types on the soft keyboard, then presses Enter. */
  static void type(WorkspaceActivity a, String line) {
    a.terminalView.onCreateInputConnection(new EditorInfo()).commitText(line, 1);
    a.terminalView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
  }

  @Test
  public void job08_connectAndTerminal_passwordProfile_outputInputAndTitle() throws Exception {
    try (TestSshServer server = new TestSshServer()) {
      WorkspaceActivity a = connect(Workspaces.savePasswordProfile(server, "dev box"));
      assertEquals(View.GONE, a.overlayConnecting.getVisibility());
      assertEquals("tester@127.0.0.1", a.textTitle.getText().toString());
      assertTrue(Screens.texts(a.sessionTabBar).contains("dev box"));

      type(a, "echo hel''lo");
      Workspaces.await("the shell's answer on screen", () -> screen(a).contains("hello"));
      assertTrue(server.shellInput.toString().contains("echo hel''lo\r"));

      type(a, "printf '\\033]0;build-box\\007'");
      Workspaces.await("the OSC title on the tab", () -> Screens.texts(a.sessionTabBar).contains("build-box"));
    }
  }

  @Test
  public void job08_connectAndTerminal_encryptedKeyProfile() throws Exception {
    try (TestSshServer server = new TestSshServer()) {
      String key = TestSshServer.resource("keys/id_ed25519");
      WorkspaceActivity a = connect(Workspaces.saveProfile(server, "key box", AuthType.PRIVATE_KEY, null, key, TestSshServer.KEY_PASSPHRASE));
      type(a, "echo key-$((6*7))");
      Workspaces.await("the shell's answer on screen", () -> screen(a).contains("key-42"));
    }
  }

  @Test
  public void job12_resize_newTerminalSizeReachesThePty() throws Exception {
    try (TestSshServer server = new TestSshServer()) {
      WorkspaceActivity a = connect(Workspaces.savePasswordProfile(server, "dev box"));
      View t = a.terminalView;
      t.layout(t.getLeft(), t.getTop(), t.getLeft() + t.getWidth() / 2, t.getTop() + t.getHeight() / 2);
      int cols = a.terminalView.getColumns(), rows = a.terminalView.getRows();
      assertTrue(cols > 0 && rows > 0);
      Workspaces.await("window change " + cols + "x" + rows + " at the server, got " + server.windowChanges,
          () -> server.windowChanges.contains(cols + "x" + rows));
      assertEquals(cols, a.terminalView.getEmulator().screen.columns);
    }
  }

  @Test
  public void job22_connectionNotification_whileConnectedGoneAfterDisconnect() throws Exception {
    try (TestSshServer server = new TestSshServer()) {
      WorkspaceActivity a = connect(Workspaces.savePasswordProfile(server, "dev box"));
      Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
      assertEquals(SshConnectionService.class.getName(), started.getComponent().getClassName());
      SshConnectionService service = Robolectric.buildService(SshConnectionService.class, started).create().startCommand(0, 1).get();
      Notification shown = shadowOf(service).getLastForegroundNotification();
      assertEquals("Connected to 127.0.0.1", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

      a.closeSession(a.getTerminalSession().activeSessionId.getValue());
      Workspaces.await("the service stopped", () -> {
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        return stopped != null && stopped.getComponent().getClassName().equals(SshConnectionService.class.getName());
      });
    }
  }

  @Test
  public void rules_keyParsing_withPassphrase() throws Exception {
    String key = TestSshServer.resource("keys/id_ed25519");
    SshSessionManager manager = new SshSessionManager();
    KeyPair pair = SshSessionManager.loadKeyPair(manager, key, TestSshServer.KEY_PASSPHRASE);
    assertEquals("EdDSA", pair.getPublic().getAlgorithm());
    try {
      SshSessionManager.loadKeyPair(manager, key, "wrong");
      fail("a wrong passphrase must not decrypt the key");
    } catch (Exception expected) {
    }
    try (TestSshServer server = new TestSshServer()) {
      // a wrong passphrase on connect shows the error state, not a session
      WorkspaceActivity a = Workspaces.open(Workspaces.saveProfile(server, "key box", AuthType.PRIVATE_KEY, null, key, "wrong")).get();
      Workspaces.await("error state", () -> a.getTerminalSession().connectionState.getValue() == ConnectionState.ERROR);
      assertNotNull(a.getTerminalSession().errorMessage.getValue());
      assertTrue(a.getTerminalSession().sessions.getValue().isEmpty());
    }
  }
}
