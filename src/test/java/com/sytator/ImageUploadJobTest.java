/*
 * Drives an image upload from the workspace against the test SSH server and checks the bytes that
 * arrive on the server's disk. The static upload helper clicks the toolbar button, answers the
 * folder dialog and feeds back a fake gallery pick. It then waits for the remote path to show up
 * in the shell input. The test runs the helper once for each folder choice.
 */
package com.sytator;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import androidx.appcompat.app.AlertDialog;
import com.sytator.testing.AppRule;
import com.sytator.testing.TestSshServer;
import com.sytator.testing.Workspaces;
import com.sytator.ui.workspace.WorkspaceActivity;
import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A picked image is uploaded to /tmp or the project's images folder and its remote path typed into the terminal. */
@RunWith(RobolectricTestRunner.class)
public class ImageUploadJobTest {
  @Rule public final AppRule app = AppRule.withSshServer();

  /** Taps the toolbar's upload button, chooses the folder and picks an image; returns the remote path typed. */
  static String upload(WorkspaceActivity a, TestSshServer server, int choice, byte[] image, String dir) throws Exception {
    ArrayList<View> found = new ArrayList<>();
    // The button is found by its content description. get(0) throws if nothing matches, so a
    // missing button fails the test right here.
    a.keyboardToolbar.findViewsWithText(found, "Upload image", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
    found.get(0).performClick();
    Workspaces.await("the folder choice", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    // The same number serves as position and id. Choice 0 leads to /tmp and 1 to the project's
    // images folder, as the callers' expected folders show.
    dialog.getListView().performItemClick(null, choice, choice);
    Workspaces.await("the image picker", () -> true);
    Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
    assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
    // A different URI per choice keeps the streams of the two uploads apart.
    Uri uri = Uri.parse("content://gallery/picked" + choice);
    shadowOf(a.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(image));
    shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
    // Pattern.quote keeps the folder literal, so the pattern matches a path such as
    // /tmp/sytator-123.png.
    Pattern typed = Pattern.compile(Pattern.quote(dir) + "/sytator-\\d+\\.png");
    Workspaces.await("the remote path typed into the terminal", () -> typed.matcher(server.shellInput).find());
    // The matcher inside the lambda is not kept, so a fresh one is made. The shell input keeps
    // growing, but each upload uses a different folder, so the first match is always this upload's
    // path.
    Matcher m = typed.matcher(server.shellInput);
    m.find();
    return m.group();
  }

  @Test
  public void imageUpload_toTmpAndProjectImages() throws Exception {
    WorkspaceActivity a = app.connect("dev box");
    // toRealPath resolves links so the string equals the root the file tree reports. The images
    // folder path below is built from it too.
    String home = app.server.home.toRealPath().toString();
    Workspaces.await("the project root", () -> home.equals(a.getFileTreeViewModel().getHomePath().getValue()));
    byte[] image = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};

    Path tmp = Path.of(upload(a, app.server, 0, image, "/tmp"));
    // The /tmp copy sits outside the server's home, so it is deleted even when the comparison
    // fails.
    try {
      assertArrayEquals(image, Files.readAllBytes(tmp));
    } finally {
      Files.deleteIfExists(tmp);
    }
    Path project = Path.of(upload(a, app.server, 1, image, home + "/images"));
    assertArrayEquals(image, Files.readAllBytes(project));
    // Picking the project folder is also remembered in preferences under the value "project".
    assertEquals("project", a.getPreferencesHolder().preferences.getString("image_upload_mode", null));
  }
}
