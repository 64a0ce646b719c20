/*
 * Exercises the workspace's session tabs against the test SSH server. One test opens a second
 * session from the Connections tab and switches tabs. It checks the italic activity mark and
 * closes a tab, then drops the server side to see a reconnect. The other tests cover a remote exit
 * with auto-reconnect turned off and a reconnect after an unexpected drop. The helpers read the
 * sessions LiveData, find list rows and tab titles, and share a drop-and-wait routine.
 */
package com.sytator;

import static org.junit.Assert.*;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import app.model.ConnectionState;
import app.model.OpenSession;
import com.sytator.testing.AppRule;
import com.sytator.testing.Screens;
import com.sytator.testing.Workspaces;
import com.sytator.ui.workspace.WorkspaceActivity;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Sessions as tabs, a remote close, auto-reconnect. */
@RunWith(RobolectricTestRunner.class)
public class SessionJobsTest {
  @Rule public final AppRule app = AppRule.withSshServer();

  static List<OpenSession> sessions(WorkspaceActivity a) {
    return a.getSessionViewModel().sessions.getValue();
  }

  /**
   * Returns the parent of the first TextView whose text starts with the given prefix, which is the
   * tapped row. Returns null when no such text exists yet, which the await on the connections list
   * relies on.
   */
  static View rowStartingWith(View view, String text) {
    View found = Screens.find(view, v -> v instanceof TextView && ((TextView) v).getText().toString().startsWith(text));
    return found == null ? null : (View) found.getParent();
  }

  @Test
  public void sessions_twoTabsSwitchAndClose() throws Exception {
    Workspaces.savePasswordProfile(app.server, "beta");
    WorkspaceActivity a = app.connect("alpha");
    String alpha = a.getSessionViewModel().activeSessionId.getValue();

    // the Connections tab lists the saved profiles; tapping one opens a second session
    ((ViewGroup) a.sessionTabBar.getChildAt(0)).getChildAt(0).performClick();
    // connectionListView stays null until the Connections tab has built it, so both conditions are
    // checked.
    Workspaces.await("the connections list", () -> a.connectionListView != null && rowStartingWith(a.connectionListView, "beta") != null);
    rowStartingWith(a.connectionListView, "beta").performClick();
    // The count alone is not enough: the new session must also have reached CONNECTED before its
    // id is read.
    Workspaces.await("two sessions", () -> sessions(a).size() == 2
        && a.getSessionViewModel().connectionState.getValue() == ConnectionState.CONNECTED);
    String beta = a.getSessionViewModel().activeSessionId.getValue();
    assertNotEquals(alpha, beta);
    Workspaces.await("both tabs", () -> Screens.texts(a.sessionTabBar).containsAll(List.of("alpha", "beta")));
    // The newest session is last in the list, and its emulator is the one on screen.
    assertSame(sessions(a).get(1).terminal.emulator, a.terminalView.getEmulator());

    // The sleep delays beta's output until after the switch to alpha, so it arrives in the
    // background.
    Workspaces.typeLine(a, "sleep 1; echo later");
    // Each tab is tagged with its session id.
    a.sessionTabBar.findViewWithTag(alpha).performClick();
    Workspaces.await("alpha active", () -> alpha.equals(a.getSessionViewModel().activeSessionId.getValue())
        && a.terminalView.getEmulator() == sessions(a).get(0).terminal.emulator);
    // beta's tab is italic while its output arrives in the background, and plain again two seconds after the last
    Workspaces.await("beta's activity mark", () -> italic(a, beta));
    Workspaces.await("beta's activity mark gone", () -> !italic(a, beta));

    ViewGroup alphaTab = a.sessionTabBar.findViewWithTag(alpha);
    // The tab's last child is its close button.
    alphaTab.getChildAt(alphaTab.getChildCount() - 1).performClick(); // ×
    Workspaces.await("alpha closed", () -> sessions(a).size() == 1 && !Screens.texts(a.sessionTabBar).contains("alpha"));
    assertEquals(beta, a.getSessionViewModel().activeSessionId.getValue());
    // The server side must also drop the closed session, not just the tab bar.
    Workspaces.await("the server sees one session", () -> app.server.server.getActiveSessions().size() == 1);

    // only the close the user asked for was manual: an unexpected drop of beta is reconnected
    dropAndAwaitReconnect(a, beta);
  }

  /** Drops every session on the server's side and waits until one new session replaces the given one. */
  private void dropAndAwaitReconnect(WorkspaceActivity a, String dropped) throws InterruptedException {
    // close(true) ends every session at once on the server's side, which the app sees as an
    // unexpected drop.
    app.server.server.getActiveSessions().forEach(s -> s.close(true));
    Workspaces.await("a new session", () -> {
      String now = a.getSessionViewModel().activeSessionId.getValue();
      // A replacement needs a non-null id that differs from the dropped one, exactly one session,
      // and a CONNECTED state.
      return now != null && !now.equals(dropped) && sessions(a).size() == 1
          && a.getSessionViewModel().connectionState.getValue() == ConnectionState.CONNECTED;
    });
  }

  private static boolean italic(WorkspaceActivity a, String sessionId) {
    // Child 1 of a tab is its title TextView.
    android.graphics.Typeface face = ((TextView) ((ViewGroup) a.sessionTabBar.findViewWithTag(sessionId)).getChildAt(1)).getTypeface();
    // A tab with no typeface set counts as plain.
    return face != null && face.getStyle() == android.graphics.Typeface.ITALIC;
  }

  @Test
  public void remoteClose_endsSessionWithAutoReconnectOff() throws Exception {
    // Committed before connecting so the session starts with reconnects disabled.
    RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
        .putBoolean("auto_reconnect", false).commit();
    WorkspaceActivity a = app.connect("alpha");
    Workspaces.typeLine(a, "exit");
    Workspaces.await("the session ended", () -> sessions(a).isEmpty()
        && a.getSessionViewModel().connectionState.getValue() == ConnectionState.DISCONNECTED
        && !Screens.texts(a.sessionTabBar).contains("alpha"));
    Screens.idle(); // the state's observer has run: a reconnect would have begun
    assertFalse(a.getSessionViewModel().reconnecting.getValue());
    assertTrue(sessions(a).isEmpty());
    assertEquals(ConnectionState.DISCONNECTED, a.getSessionViewModel().connectionState.getValue());
  }

  @Test
  public void autoReconnect_afterUnexpectedDrop() throws Exception {
    WorkspaceActivity a = app.connect("alpha");
    dropAndAwaitReconnect(a, a.getSessionViewModel().activeSessionId.getValue());
    // The arithmetic means only the shell's output, not the echoed command line, contains back-42.
    Workspaces.typeLine(a, "echo back-$((40+2))");
    Workspaces.await("the new shell answers", () -> Workspaces.screen(a).contains("back-42"));
  }
}
