/*
 * Tests the update check that the connection screen runs at launch, against a local manifest
 * server. Tests change that server's manifest body and HTTP status between checks. checkOnLaunch
 * builds a fresh ConnectionActivity each time and compares the latest dialog before and after, to
 * tell whether a new one was shown. "Don't ask again" is recorded as dismissed_version in the
 * "update" preferences. The last two tests call the manifest parser and the fetcher directly.
 */
package com.sytator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import androidx.appcompat.app.AlertDialog;
import app.update.UpdateChecker;
import app.update.UpdateInfo;
import com.sytator.testing.AppRule;
import com.sytator.testing.Screens;
import com.sytator.testing.Workspaces;
import com.sytator.ui.connection.ConnectionActivity;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import update.UpdateFetcherKt;

/** The update check on the connection screen against a manifest served on this machine; then the manifest rules. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckJobTest {
  /**
   * Uses the key=value line format, with changelog repeated once per entry. Version 2 must be
   * above what the rule serves by default, since the first test sees no dialog until this is set.
   */
  private static final String NEWER = "version=2\nversionName=2.0.0\nurl=http://127.0.0.1/sytator-2.apk\n"
      + "changelog=Faster sync\nchangelog=Fewer crashes\n";

  @Rule public final AppRule app = AppRule.withManifest();

  /** Opens the connection screen and waits for its update check to end; returns the dialog it shows, if any. */
  private static AlertDialog checkOnLaunch() throws Exception {
    // The dialog seen before the launch is kept so that a dialog left over from an earlier check
    // is not taken for a new one.
    Dialog before = ShadowDialog.getLatestDialog();
    ConnectionActivity screen = Robolectric.buildActivity(ConnectionActivity.class,
        new Intent(RuntimeEnvironment.getApplication(), ConnectionActivity.class)).setup().get();
    // The wait ends on whichever comes first: the screen reporting that its check finished, or a
    // new dialog showing.
    Workspaces.await("the update check", () -> screen.getUpdateCheckFinished()
        || (ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()));
    Dialog latest = ShadowDialog.getLatestDialog();
    // Returns null unless a different dialog is now showing, and casts it on the assumption that
    // the update prompt is an AlertDialog.
    return latest != before && latest.isShowing() ? (AlertDialog) latest : null;
  }

  private static int dismissedVersion() {
    // -1 is the default, meaning no version has been dismissed.
    return RuntimeEnvironment.getApplication().getSharedPreferences("update", Context.MODE_PRIVATE)
        .getInt("dismissed_version", -1);
  }

  @Test
  public void updateCheck_sameVersionShowsNothing_newerOffered_downloadEnqueued() throws Exception {
    assertNull(checkOnLaunch());
    app.updates.manifest = NEWER;
    AlertDialog dialog = checkOnLaunch();
    List<String> texts = Screens.texts(dialog.getWindow().getDecorView());
    // Each changelog line becomes a bullet under "What's new:", in manifest order.
    assertTrue(texts.toString(), texts.containsAll(List.of("Update Available",
        "Version 2.0.0 is available.\n\nWhat's new:\n• Faster sync\n• Fewer crashes", "Download", "Later", "Don't ask again")));
    // The positive button is Download: it enqueues exactly one DownloadManager request for the
    // manifest's url and closes the dialog.
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    Screens.idle();
    DownloadManager downloads = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
    assertEquals(1, shadowOf(downloads).getRequestCount());
    assertEquals("http://127.0.0.1/sytator-2.apk", shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
    assertTrue(!dialog.isShowing());
  }

  @Test
  public void rules_updateDialog_laterAsksAgainNextTime_dontAskAgainStopsUntilNewer() throws Exception {
    app.updates.manifest = NEWER;
    AlertDialog dialog = checkOnLaunch();
    assertEquals("Later", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
    // Later stores nothing, so dismissed_version stays -1 and the next launch asks again.
    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    Screens.idle();
    assertTrue(!dialog.isShowing());
    assertEquals(-1, dismissedVersion());

    dialog = checkOnLaunch();
    assertEquals("Don't ask again", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
    // Don't ask again stores the offered version, 2, and a later check of that same version shows
    // no dialog.
    dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
    Screens.idle();
    assertEquals(2, dismissedVersion());
    assertNull(checkOnLaunch());
    // a still newer version is offered again
    app.updates.manifest = NEWER.replace("version=2", "version=3");
    // Version 3 is above the dismissed 2, so the dialog comes back.
    assertTrue(checkOnLaunch().isShowing());
  }

  @Test
  public void rules_manifestParsing() {
    // Traced: the blank line is skipped and "version = 7" is trimmed to 7, while the line without
    // '=' and the unknown key flavor are ignored. Each line splits at its first '=', keeping
    // "k=v=w" in the url, and the later url wins. The empty changelog entry is dropped, leaving
    // ["one", "two"].
    UpdateInfo info = UpdateChecker.INSTANCE.parseManifest(
        "\n  version = 7 \nno equals sign\nflavor=beta\nurl=http://h/a.apk?x=1=2\nurl=http://h/b.apk?k=v=w\n"
            + "versionName=7.1\nchangelog=one\nchangelog=\nchangelog=two\n");
    assertEquals(new UpdateInfo(7, "7.1", "http://h/b.apk?k=v=w", List.of("one", "two")), info);
    // A manifest is rejected when its version is missing or not an integer, or when its url is
    // empty.
    assertNull("no version", UpdateChecker.INSTANCE.parseManifest("url=http://h/a.apk"));
    assertNull("version not a number", UpdateChecker.INSTANCE.parseManifest("version=2.0\nurl=http://h/a.apk"));
    assertNull("no url", UpdateChecker.INSTANCE.parseManifest("version=2\nurl=\n"));
    // Only version and url are required: versionName defaults to "" and changelog to an empty
    // list, and version 0 is still accepted.
    assertEquals(new UpdateInfo(0, "", "u", List.of()), UpdateChecker.INSTANCE.parseManifest("version=0\nurl=u"));
  }

  @Test
  public void rules_fetchUpdate_httpAndNetworkErrorsGiveNull() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    app.updates.manifest = NEWER;
    // Reads the manifest from the local server and parses it, so the versionCode comes from NEWER.
    assertEquals(2, UpdateFetcherKt.fetchUpdate(context).versionCode);
    // A non-200 status, an unparsable body and a refused connection all come back as null rather
    // than an exception.
    app.updates.status = 404;
    assertNull(UpdateFetcherKt.fetchUpdate(context));
    app.updates.status = 200;
    app.updates.manifest = "garbage";
    assertNull(UpdateFetcherKt.fetchUpdate(context));
    // the server is gone: the connection is refused
    app.updates.close();
    assertNull(UpdateFetcherKt.fetchUpdate(context));
  }
}
