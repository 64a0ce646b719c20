/*
 * Checks how the launcher entry picks between the crash viewer and the connection screen, going by
 * the stored last_crash report. It also covers what the viewer's share and skip buttons do. A
 * second test checks that an uncaught exception on any thread is written to that report. The
 * exception must still reach the handler that was in place before the app started. The helpers
 * open the "crash" preferences, build a launcher intent aimed at CrashViewerActivity, and read the
 * report text the viewer shows.
 */
package com.sytator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;
import com.sytator.testing.AppRule;
import com.sytator.testing.Screens;
import com.sytator.ui.connection.ConnectionActivity;
import com.sytator.ui.crash.CrashViewerActivity;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The launcher's crash viewer and the capture of an uncaught exception. */
@RunWith(RobolectricTestRunner.class)
public class LaunchJobsTest {
  @Rule public final AppRule app = AppRule.withManifest();

  private static SharedPreferences crashPrefs() {
    return RuntimeEnvironment.getApplication().getSharedPreferences("crash", Context.MODE_PRIVATE);
  }

  private static Intent launcher() {
    return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setClassName(RuntimeEnvironment.getApplication(), CrashViewerActivity.class.getName());
  }

  private static String reportShown(Activity viewer) {
    return ((TextView) viewer.findViewById(R.id.tv_crash_report)).getText().toString();
  }

  @Test
  public void launch_crashReportSharedAndSkipped_noneGoesStraightOn() throws Exception {
    // With no report stored, launching the viewer's entry ends on the connection screen.
    assertEquals(ConnectionActivity.class, Screens.launch(launcher()).getClass());
    // a blank report counts as none
    crashPrefs().edit().putString("last_crash", "  \n").commit();
    assertEquals(ConnectionActivity.class, Screens.launch(launcher()).getClass());

    String report = "Thread: main\n\njava.lang.IllegalStateException: boom";
    crashPrefs().edit().putString("last_crash", report).commit();
    Activity viewer = Screens.launch(launcher());
    assertEquals(CrashViewerActivity.class, viewer.getClass());
    assertEquals(report, reportShown(viewer));

    // Share copies the report exactly as shown and confirms it with a toast.
    viewer.findViewById(R.id.btn_share).performClick();
    ClipboardManager clipboard = (ClipboardManager) viewer.getSystemService(Context.CLIPBOARD_SERVICE);
    assertEquals(report, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    assertEquals("Copied to clipboard", ShadowToast.getTextOfLatestToast());

    // Skip must clear the stored report, finish the viewer and start the next screen.
    viewer.findViewById(R.id.btn_skip).performClick();
    assertNull(crashPrefs().getString("last_crash", null));
    assertTrue(viewer.isFinishing());
    // Robolectric only records started activities, so the recorded intent is launched by hand to
    // see which screen follows.
    Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    Activity shown = Screens.launch(next);
    assertEquals(ConnectionActivity.class, shown.getClass());
    assertTrue(Screens.texts(shown.getWindow().getDecorView()).contains("No saved connections yet."));
  }

  @Test
  public void uncaughtException_isStoredForNextLaunch_andHandedOn() throws Exception {
    List<Throwable> handedOn = new CopyOnWriteArrayList<>();
    Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
    // Installed before onCreate so the app's handler finds it and passes errors on to it. Here it
    // only records what reaches it.
    Thread.setDefaultUncaughtExceptionHandler((thread, error) -> handedOn.add(error));
    try {
      // the app starts with that handler in place and puts its own in front of it
      RuntimeEnvironment.getApplication().onCreate();
      Thread worker = new Thread(() -> {
        throw new IllegalStateException("kaboom");
      }, "worker-1");
      worker.start();
      // The timeout keeps a stuck worker from hanging the test. By the time join returns, the
      // handlers have run on the dying thread.
      worker.join(10_000);
      String stored = crashPrefs().getString("last_crash", null);
      // The stored report is used as the failure message, so a mismatch shows what was actually
      // written.
      assertTrue(stored, stored.startsWith("Thread: worker-1\n\njava.lang.IllegalStateException: kaboom"));
      assertEquals(1, handedOn.size());
      assertEquals("kaboom", handedOn.get(0).getMessage());
      assertEquals(stored, reportShown(Screens.launch(launcher())));
    } finally {
      // The JVM-wide handler is restored so later tests are not affected.
      Thread.setDefaultUncaughtExceptionHandler(before);
    }
  }
}
