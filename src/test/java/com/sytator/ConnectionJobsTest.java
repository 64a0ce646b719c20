package com.sytator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;
import app.connection.ConnectionProfileRepository;
import app.editor2.ConnectionViewModel;
import app.model.AuthType;
import app.model.ConnectionProfile;
import com.sytator.testing.AppRule;
import com.sytator.testing.Screens;
import com.sytator.testing.TestSshServer;
import com.sytator.testing.Workspaces;
import com.sytator.ui.connection.ConnectionActivity;
import com.sytator.ui.workspace.WorkspaceActivity;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.flow.FlowKt;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The profile list, the profile form, deleting a profile and the form's Test; then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionJobsTest {
  private static final String KEY = "-----BEGIN OPENSSH PRIVATE KEY-----\nAAAA\n-----END OPENSSH PRIVATE KEY-----";
  @Rule public final AppRule app = AppRule.withManifest();

  private static ConnectionActivity open(Intent extras) {
    Intent intent = new Intent(extras).setClass(RuntimeEnvironment.getApplication(), ConnectionActivity.class);
    return Robolectric.buildActivity(ConnectionActivity.class, intent).setup().get();
  }

  private static ConnectionViewModel viewModel(ConnectionActivity screen) {
    return new ViewModelProvider(screen).get(ConnectionViewModel.class);
  }

  private static SharedPreferences secrets(ConnectionActivity screen) {
    return viewModel(screen).getRepository().getSecureStorage().preferences();
  }

  private static ConnectionProfile stored(ConnectionActivity screen, String id) throws Exception {
    ConnectionProfileRepository repository = viewModel(screen).getRepository();
    return Workspaces.run((scope, cont) -> repository.getProfile(id, cont));
  }

  private static void type(Activity screen, int id, String text) {
    EditText field = screen.findViewById(id);
    field.setText(text);
  }

  private static String text(Activity screen, int id) {
    return ((TextView) screen.findViewById(id)).getText().toString();
  }

  private static boolean shown(Activity screen, int id) {
    return screen.findViewById(id).getVisibility() == View.VISIBLE;
  }

  /** Opens the authentication dropdown and taps the item at the position. */
  private static void chooseAuth(Activity screen, int position) {
    TextView auth = screen.findViewById(R.id.auth_type_input);
    ((android.widget.AutoCompleteTextView) auth).showDropDown();
    Screens.idle();
    ListPopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow();
    ListView list = popup.getListView();
    list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    Screens.idle();
  }

  private static List<String> rows(Activity screen) {
    return Screens.texts(screen.findViewById(R.id.recycler_view));
  }

  private static ConnectionProfile profile(String name, String user, AuthType auth) {
    return new ConnectionProfile(UUID.randomUUID().toString(), name, "web.example", 22, user, auth,
        null, null, "2024-01-01T00:00:00Z", null, null, null, null, null, 0);
  }

  @Test
  public void profileList_showsSavedProfiles_emptyTextWhenNone_tapOpensWorkspace() throws Exception {
    ConnectionActivity screen = open(new Intent());
    Workspaces.await("the empty text", () -> shown(screen, R.id.empty_view));
    assertEquals("No saved connections yet.", text(screen, R.id.empty_view));
    assertFalse(shown(screen, R.id.recycler_view));

    ConnectionProfile web = profile("Web", "deploy", AuthType.PASSWORD);
    ConnectionProfileRepository repository = viewModel(screen).getRepository();
    Workspaces.run((scope, cont) -> repository.saveCredentials(web, "pw", null, null, cont));
    Workspaces.await("the saved profile's row", () -> rows(screen).equals(List.of("Web", "deploy@web.example", "Delete")));
    assertFalse(shown(screen, R.id.empty_view));

    ((android.view.ViewGroup) screen.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
    Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(WorkspaceActivity.class.getName(), started.getComponent().getClassName());
    assertEquals(web.id, started.getStringExtra("profile_id"));
  }

  @Test
  public void profileForm_newKeyProfileSaved_editLoadsItBack_andSavesPassword() throws Exception {
    ConnectionActivity screen = open(new Intent());
    Workspaces.await("the list", () -> shown(screen, R.id.empty_view));
    screen.findViewById(R.id.add_button).performClick();
    Workspaces.await("the form", () -> screen.findViewById(R.id.name_input) != null);
    assertTrue(shown(screen, R.id.password_layout));
    assertFalse(shown(screen, R.id.private_key_layout));
    type(screen, R.id.name_input, "Build");
    type(screen, R.id.host_input, "build.example");
    type(screen, R.id.port_input, "2222");
    type(screen, R.id.user_input, "ops");
    type(screen, R.id.jump_host_input, "bastion.example");
    type(screen, R.id.jump_user_input, "jumper");
    chooseAuth(screen, 1);
    assertEquals("Private Key", text(screen, R.id.auth_type_input));
    assertFalse(shown(screen, R.id.password_layout));
    assertTrue(shown(screen, R.id.private_key_layout) && shown(screen, R.id.passphrase_layout));
    type(screen, R.id.private_key_input, KEY);
    type(screen, R.id.passphrase_input, "phrase");
    screen.findViewById(R.id.save_button).performClick();
    Workspaces.await("the list with the new profile", () -> screen.findViewById(R.id.recycler_view) != null
        && rows(screen).contains("ops@build.example"));

    String id = viewModel(screen).getProfiles().getValue().get(0).id;
    ConnectionProfile saved = stored(screen, id);
    assertEquals(List.of("Build", "build.example", 2222, "ops", AuthType.PRIVATE_KEY, "bastion.example", "jumper"),
        List.of(saved.name, saved.host, saved.port, saved.username, saved.authType, saved.jumpHost, saved.jumpUser));
    assertEquals(KEY, secrets(screen).getString("private_key_" + id, null));
    assertEquals("phrase", secrets(screen).getString("passphrase_" + id, null));

    ConnectionActivity edit = open(new Intent().putExtra("edit_profile_id", id));
    Workspaces.await("the loaded profile", () -> text(edit, R.id.name_input).equals("Build"));
    assertEquals(List.of("build.example", "2222", "ops", "bastion.example", "jumper", "Private Key", KEY, "phrase"),
        List.of(text(edit, R.id.host_input), text(edit, R.id.port_input), text(edit, R.id.user_input),
            text(edit, R.id.jump_host_input), text(edit, R.id.jump_user_input), text(edit, R.id.auth_type_input),
            text(edit, R.id.private_key_input), text(edit, R.id.passphrase_input)));
    assertTrue(shown(edit, R.id.private_key_layout));
    assertFalse(shown(edit, R.id.password_layout));

    chooseAuth(edit, 0);
    assertTrue(shown(edit, R.id.password_layout));
    type(edit, R.id.password_input, "pw2");
    edit.findViewById(R.id.save_button).performClick();
    Workspaces.await("the edit form to close", edit::isFinishing);
    ConnectionProfile edited = stored(edit, id);
    assertEquals(AuthType.PASSWORD, edited.authType);
    assertEquals(saved.createdAt, edited.createdAt);
    assertEquals("pw2", secrets(edit).getString("password_" + id, null));
  }

  @Test
  public void deleteProfile_removesRowAndItsThreeSecrets() throws Exception {
    ConnectionActivity screen = open(new Intent());
    ConnectionProfile web = profile("Web", "deploy", AuthType.PASSWORD);
    ConnectionProfile keyed = new ConnectionProfile(web.id, "Web", "web.example", 22, "deploy", AuthType.PRIVATE_KEY,
        null, null, web.createdAt, null, null, null, null, null, 0);
    ConnectionProfileRepository repository = viewModel(screen).getRepository();
    Workspaces.run((scope, cont) -> repository.saveCredentials(web, "pw", null, null, cont));
    Workspaces.run((scope, cont) -> repository.saveCredentials(keyed, null, KEY, "phrase", cont));
    Workspaces.await("the row", () -> rows(screen).contains("deploy@web.example"));

    screen.findViewById(R.id.delete_button).performClick();
    AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
    assertTrue(Screens.texts(confirm.getWindow().getDecorView()).containsAll(List.of("Delete connection?", "Web")));
    confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    Workspaces.await("the empty list", () -> shown(screen, R.id.empty_view));
    assertNull(stored(screen, web.id));
    for (String key : List.of("password_", "private_key_", "passphrase_")) {
      assertNull(key, secrets(screen).getString(key + web.id, null));
    }
  }

  private static String snackbar(Activity screen) {
    TextView bar = screen.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
    return bar == null ? null : bar.getText().toString();
  }

  @Test
  public void testConnection_progressThenServerVersion_orTheError() throws Exception {
    try (TestSshServer server = new TestSshServer()) {
      CountDownLatch release = new CountDownLatch(1);
      server.server.setPasswordAuthenticator((user, password, session) -> {
        try {
          release.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
          Thread.currentThread().interrupt();
        }
        return TestSshServer.USER.equals(user) && TestSshServer.PASSWORD.equals(password);
      });
      ConnectionActivity screen = open(new Intent().putExtra("open_form", true));
      Workspaces.await("the form", () -> screen.findViewById(R.id.host_input) != null);
      assertFalse(shown(screen, R.id.progress_bar));
      type(screen, R.id.host_input, "127.0.0.1");
      type(screen, R.id.port_input, String.valueOf(server.port()));
      type(screen, R.id.user_input, TestSshServer.USER);
      type(screen, R.id.password_input, TestSshServer.PASSWORD);
      screen.findViewById(R.id.test_button).performClick();
      Workspaces.await("the progress bar", () -> shown(screen, R.id.progress_bar));
      assertFalse(screen.findViewById(R.id.save_button).isEnabled());
      release.countDown();
      Workspaces.await("the success text", () -> snackbar(screen) != null);
      assertTrue(snackbar(screen), snackbar(screen).startsWith("Connected successfully.\nServer: SSH-2.0-"));
      assertFalse(shown(screen, R.id.progress_bar));
      assertTrue(screen.findViewById(R.id.save_button).isEnabled());

      // The success snackbar's time runs out at once, so the error's snackbar is not queued behind it.
      shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
      type(screen, R.id.password_input, "wrong");
      screen.findViewById(R.id.test_button).performClick();
      Workspaces.await("the error text", () -> snackbar(screen) != null && !snackbar(screen).startsWith("Connected"));
      assertTrue(snackbar(screen), snackbar(screen).toLowerCase().contains("auth"));
      assertFalse(shown(screen, R.id.progress_bar));
      // Test saves nothing
      ConnectionProfileRepository repository = viewModel(screen).getRepository();
      assertTrue(Workspaces.<List<ConnectionProfile>>run((scope, cont) -> FlowKt.first(repository.getProfiles(), cont)).isEmpty());
    }
  }

  @Test
  public void rules_profileSaver_blankJumpHostAndUserAreNull() throws Exception {
    ConnectionActivity screen = open(new Intent());
    ConnectionViewModel viewModel = viewModel(screen);
    Job job = viewModel.saveProfile(null, "Db", "db.example", 22, "dba", AuthType.PASSWORD, " ", "", "pw", "", "");
    Workspaces.await("the save", job::isCompleted);
    List<ConnectionProfile> all = Workspaces.run((scope, cont) -> FlowKt.first(viewModel.getRepository().getProfiles(), cont));
    ConnectionProfile saved = all.get(0);
    assertNull(saved.jumpHost);
    assertNull(saved.jumpUser);
    assertEquals("pw", secrets(screen).getString("password_" + saved.id, null));
  }

  @Test
  public void rules_repository_keepsOnlyTheAuthTypesSecrets_nullKeepsStored_listSorted() throws Exception {
    ConnectionActivity screen = open(new Intent());
    ConnectionProfileRepository repository = viewModel(screen).getRepository();
    SharedPreferences secrets = secrets(screen);
    ConnectionProfile byPassword = new ConnectionProfile(UUID.randomUUID().toString(), "b-pass", "h1", 22, "u1",
        AuthType.PASSWORD, "jump", "ju", "2024-01-01T00:00:00Z", "2024-02-01T00:00:00Z", "/srv", "ls", "g", "red", 1);
    ConnectionProfile byKey = new ConnectionProfile(UUID.randomUUID().toString(), "a-key", "h2", 2022, "u2",
        AuthType.PRIVATE_KEY, null, null, "2024-01-02T00:00:00Z", null, null, null, null, null, 1);
    ConnectionProfile first = new ConnectionProfile(UUID.randomUUID().toString(), "z-first", "h3", 22, "u3",
        AuthType.PASSWORD, null, null, "2024-01-03T00:00:00Z", null, null, null, null, null, 0);
    // a password profile keeps no key; a key profile keeps no password
    Workspaces.run((scope, cont) -> repository.saveCredentials(byPassword, "pw", KEY, "x", cont));
    Workspaces.run((scope, cont) -> repository.saveCredentials(byKey, "pw", KEY, "phrase", cont));
    Workspaces.run((scope, cont) -> repository.saveCredentials(first, "pw3", null, null, cont));
    assertEquals(byPassword, stored(screen, byPassword.id));
    assertEquals("pw", secrets.getString("password_" + byPassword.id, null));
    assertNull(secrets.getString("private_key_" + byPassword.id, null));
    assertNull(secrets.getString("password_" + byKey.id, null));
    assertEquals(List.of(KEY, "phrase"),
        List.of(secrets.getString("private_key_" + byKey.id, null), secrets.getString("passphrase_" + byKey.id, null)));
    // a null secret leaves the stored one alone
    Workspaces.run((scope, cont) -> repository.saveCredentials(byKey, null, null, null, cont));
    assertEquals(KEY, secrets.getString("private_key_" + byKey.id, null));
    // the observed list: by sort order, then name
    List<ConnectionProfile> all = Workspaces.run((scope, cont) -> FlowKt.first(repository.getProfiles(), cont));
    assertEquals(List.of("z-first", "a-key", "b-pass"), List.of(all.get(0).name, all.get(1).name, all.get(2).name));
  }
}
