/*
 * Glue between the tests, the app's data layer and the SSH server. saveProfile writes a profile
 * and its credentials as the app does and returns the id that open passes in the "profile_id"
 * extra; await pumps the main looper against real time until a condition holds, and connect and
 * awaitConnected join the two. run turns suspend calls into blocking ones, while text, screen,
 * cellPoint and typeLine read and drive the terminal emulator.
 */
package com.sytator.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import androidx.room.Room;
import app.connection.ConnectionProfileRepository;
import app.dao.ConnectionDatabase;
import app.model.AuthType;
import app.model.ConnectionProfile;
import app.model.ConnectionState;
import app.ssh.SshSessionManager;
import app.storage.SecureStorage;
import com.sytator.data.db.AppDatabase;
import com.sytator.ui.terminal.TerminalView;
import com.sytator.ui.workspace.WorkspaceActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import keystore.FakeAndroidKeyStore;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlin.jvm.functions.Function2;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import terminal.Cell;
import terminal.TerminalEmulator;

/** Saves profiles for the in-process SSH server, opens the workspace on them and waits for what the user sees. */
public class Workspaces {
  Workspaces() {}

  /** Saves a profile of the server's user through the app's repository (Room row + secure store); returns its id. */
  public static String saveProfile(TestSshServer server, String name, AuthType auth, String password, String key, String passphrase)
      throws Exception {
    // SecureStorage needs the fake key store to encrypt the credentials, so it is installed here
    // as well.
    FakeAndroidKeyStore.install();
    Context app = RuntimeEnvironment.getApplication();
    AppDatabase db = Room.databaseBuilder(app, AppDatabase.class, "sytator.db").build();
    ConnectionProfileRepository repository = new ConnectionProfileRepository(new ConnectionDatabase(db), new SecureStorage(app));
    // A random id, so profiles saved in one test never collide.
    String id = UUID.randomUUID().toString();
    ConnectionProfile profile = new ConnectionProfile(id, name, "127.0.0.1", server.port(), TestSshServer.USER, auth,
        null, null, "2024-01-01T00:00:00Z", null, null, null, null, null, 0);
    // saveCredentials is a suspend function; run blocks until it finishes, so the row and its
    // secrets are stored before the id is returned.
    run((scope, cont) -> repository.saveCredentials(profile, password, key, passphrase, cont));
    return id;
  }

  public static String savePasswordProfile(TestSshServer server, String name) throws Exception {
    return saveProfile(server, name, AuthType.PASSWORD, TestSshServer.PASSWORD, null, null);
  }

  /** Runs a suspend call to its end on the test thread. */
  @SuppressWarnings("unchecked")
  public static <T> T run(Function2<CoroutineScope, Continuation<? super T>, Object> block) throws InterruptedException {
    // The raw cast bridges the block's generic type to runBlocking's parameter, and the result is
    // cast back to T unchecked.
    return (T) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (Function2) block);
  }

  /** Opens the workspace as the profile list does: with the "profile_id" extra. */
  public static ActivityController<WorkspaceActivity> open(String profileId) {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), WorkspaceActivity.class);
    if (profileId != null) intent.putExtra("profile_id", profileId);
    // setup() takes the activity through create, start and resume and makes it visible, so the
    // returned controller's activity is on screen.
    return Robolectric.buildActivity(WorkspaceActivity.class, intent).setup();
  }

  /** Opens the workspace on the profile and waits until its shell is up and shown. */
  public static WorkspaceActivity connect(String profileId) throws InterruptedException {
    return awaitConnected(open(profileId).get());
  }

  public static WorkspaceActivity awaitConnected(WorkspaceActivity a) throws InterruptedException {
    // All three must hold: the CONNECTED state, an emulator attached to the view, and the
    // connecting overlay gone.
    await("connected", () -> a.getSessionViewModel().connectionState.getValue() == ConnectionState.CONNECTED
        && a.terminalView.getEmulator() != null && a.overlayConnecting.getVisibility() == View.GONE);
    return a;
  }

  /** The app's SSH manager connected to the server by password, outside any screen. */
  public static SshSessionManager connectManager(TestSshServer server) throws Exception {
    SshSessionManager manager = new SshSessionManager();
    ConnectionProfile profile = new ConnectionProfile("p1", "box", "127.0.0.1", server.port(), TestSshServer.USER, AuthType.PASSWORD,
        null, null, "2024-01-01T00:00:00Z", null, null, null, null, null, 0);
    // An IO-dispatcher scope for the connection's background work; nothing here cancels it.
    CoroutineScope scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO());
    run((s, c) -> manager.connect(profile, TestSshServer.PASSWORD, null, null, 80, 24, scope, c));
    return manager;
  }

  /** A point inside the terminal cell on screen. */
  public static float[] cellPoint(TerminalView view, int row, int col) {
    // Scans pixel rows asking cellAt for the row at x = 0, then scans the pixels of a matching row
    // for the wanted column; the first hit plus a quarter pixel is returned so the point lies
    // inside the cell rather than on its edge.
    for (float py = 0; py < view.getHeight(); py++) {
      if (view.cellAt(0, py).getFirst() != row) continue;
      for (float px = 0; px < view.getWidth(); px++) {
        if (view.cellAt(px, py).getSecond() == col) return new float[] {px + 0.25f, py + 0.25f};
      }
    }
    throw new AssertionError("cell " + row + "," + col + " not on screen");
  }

  /** Runs the main looper (its clock advancing as the wait goes) until the condition holds, failing after 10 s. */
  public static void await(String what, BooleanSupplier condition) throws InterruptedException {
    // The deadline is wall-clock time; each round advances the looper's clock 20 ms and then
    // sleeps 20 ms so background threads such as the SSH connection can progress.
    long deadline = System.currentTimeMillis() + 10_000;
    while (true) {
      shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
      // Checked after the looper run, so state posted to the main thread is already visible.
      if (condition.getAsBoolean()) return;
      if (System.currentTimeMillis() > deadline) throw new AssertionError("Timed out waiting for " + what);
      Thread.sleep(20);
    }
  }

  /** The workspace's terminal as text. */
  public static String screen(WorkspaceActivity a) {
    return text(a.terminalView.getEmulator());
  }

  /** Types on the soft keyboard, then presses Enter. */
  public static void typeLine(WorkspaceActivity a, String line) {
    // commitText reaches the terminal as an input method would send it; Enter is sent as a key
    // down only.
    a.terminalView.onCreateInputConnection(new EditorInfo()).commitText(line, 1);
    a.terminalView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
  }

  /** The emulator's scrollback and screen as text, one line per row. */
  public static String text(TerminalEmulator emulator) {
    if (emulator == null) return "";
    StringBuilder out = new StringBuilder();
    // Read under the emulator's lock so no other thread changes the lines mid-copy; scrollback
    // comes first, then the screen.
    emulator.lock.lock();
    try {
      for (Cell[] line : emulator.screen.history) append(out, line);
      for (Cell[] line : emulator.screen.lines) append(out, line);
    } finally {
      emulator.lock.unlock();
    }
    return out.toString();
  }

  private static void append(StringBuilder out, Cell[] line) {
    // Every cell's character is appended, blank ones included, and each row ends with a line feed.
    for (Cell cell : line) out.append(cell.character);
    out.append('\n');
  }
}
