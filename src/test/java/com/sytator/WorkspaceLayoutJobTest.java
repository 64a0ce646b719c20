/*
 * Robolectric tests that open the workspace activity through AppRule and drive it with clicks,
 * synthetic touches and menu picks from the helpers at the bottom. They then check the layout
 * state that results: panel visibility, split handle mode and panel sizes, root padding from
 * insets, the bell mode kept across launches, and the dialogs and settings intents shown. Every
 * action ends by running the main looper idle, so posted work has landed before the assertions.
 * Only the first test connects to the in-process SSH server; the others open the workspace with no
 * profile.
 */
package com.sytator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;
import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import app.model.ConnectionState;
import com.sytator.testing.AppRule;
import com.sytator.testing.Screens;
import com.sytator.testing.Workspaces;
import com.sytator.ui.workspace.SplitHandleView;
import com.sytator.ui.workspace.WorkspaceActivity;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** The workspace's panels, handles, menu, bell button, dialogs and insets. */
@RunWith(RobolectricTestRunner.class)
public class WorkspaceLayoutJobTest {
  /**
   * The rule installs the fake key store and starts the SSH server before each test, and destroys
   * every workspace opened through it afterwards, so the tests need no teardown of their own.
   */
  @Rule public final AppRule app = AppRule.withSshServer();

  @Test
  public void workspaceLayout_panelsHandleMenuAndDialogs() throws Exception {
    // The profile row and its password are stored before the activity is built, and the workspace
    // is opened with that profile's id.
    WorkspaceActivity ws = app.open(Workspaces.savePasswordProfile(app.server, "layout"));
    // Both conditions are awaited together because the battery dialog is read as the latest dialog
    // just below; waiting for CONNECTED alone could find no dialog yet.
    Workspaces.await("connected", () -> ws.getSessionViewModel().connectionState.getValue() == ConnectionState.CONNECTED
        && ShadowDialog.getLatestDialog() != null);
    // the first connection asks to leave battery optimisation; Open settings goes to the system screen
    AlertDialog battery = (AlertDialog) ShadowDialog.getLatestDialog();
    assertTrue(Screens.texts(battery.getWindow().getDecorView()).contains("Battery optimization"));
    battery.getButton(Dialog.BUTTON_POSITIVE).performClick();
    Screens.idle();
    // getNextStartedActivity removes the recorded intent, so a second call would not return it
    // again.
    Intent settings = shadowOf(ws).getNextStartedActivity();
    assertEquals("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS", settings.getAction());
    assertEquals("package:com.sytator", settings.getDataString());

    View side = ws.findViewById(R.id.side_chat_frame);
    SplitHandleView handle = ws.findViewById(R.id.split_handle);
    // The mode follows what is open: RESTORE_LEFT with neither panel, COLLAPSE_LEFT with only the
    // side panel, and DRAG once the editor split is open too.
    assertEquals(SplitHandleView.Mode.RESTORE_LEFT, handle.getMode());
    click(ws, R.id.btn_files);
    assertEquals(View.VISIBLE, side.getVisibility());
    assertEquals(SplitHandleView.Mode.COLLAPSE_LEFT, handle.getMode());
    click(ws, R.id.btn_editor);
    assertEquals(View.VISIBLE, ws.editorPanel.getVisibility());
    assertEquals(View.VISIBLE, ws.findViewById(R.id.editor_split_handle).getVisibility());
    assertEquals(SplitHandleView.Mode.DRAG, handle.getMode());

    // dragging the handle right and down widens the side panel and heightens the editor
    int sideWidth = side.getWidth(), editorHeight = ws.editorPanel.getHeight();
    // drag places move i at i times the offset, so the finger ends 40 px right and 120 px down of
    // where it went down.
    drag(handle, 10, 30);
    assertTrue(side.getWidth() > sideWidth);
    assertTrue(ws.editorPanel.getHeight() > editorHeight);
    // a tap closes both panels, another opens both
    drag(handle, 0, 0);
    assertEquals(View.GONE, side.getVisibility());
    assertEquals(View.GONE, ws.editorPanel.getVisibility());
    drag(handle, 0, 0);
    assertEquals(View.VISIBLE, side.getVisibility());
    assertEquals(View.VISIBLE, ws.editorPanel.getVisibility());

    // Menu > Exit > Exit closes the workspace and its sessions
    click(ws, R.id.btn_menu);
    PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
    assertTrue(shadowOf(menu).isShowing());
    menuItem(menu, "Exit");
    AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
    assertTrue(Screens.texts(exit.getWindow().getDecorView()).contains("Close the workspace?"));
    exit.getButton(Dialog.BUTTON_POSITIVE).performClick();
    Screens.idle();
    assertTrue(ws.isFinishing());
    // The activity is only finishing at this point; the session wait comes after it is destroyed
    // through the rule.
    app.destroy(ws);
    Workspaces.await("the session closed", () -> ws.getSessionViewModel().connection.sessions.isEmpty());
  }

  @Test
  public void bellButton_cyclesOffVibrateChime_keptForNextLaunch() throws Exception {
    WorkspaceActivity ws = app.open(null);
    // A fresh workspace starts at mode 2, and each click steps one further modulo 3, so the four
    // toasts pair with modes 0, 1, 2, 0, which is i % 3 for i = 0 to 3.
    assertEquals(2, ws.terminalView.getBellMode());
    String[] toasts = {"Bell: off", "Bell: vibrate", "Bell: vibrate + chime", "Bell: off"};
    for (int i = 0; i < toasts.length; i++) {
      click(ws, R.id.btn_bell);
      assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
      assertEquals(i % 3, ws.terminalView.getBellMode());
    }
    // A second workspace opened in the same test reads mode 0, the last one chosen above.
    assertEquals(0, app.open(null).terminalView.getBellMode());
  }

  @Test
  public void splitHandle_dragsStayWithinPanelBounds_tapOpensWhatIsClosed() throws Exception {
    WorkspaceActivity ws = app.open(null);
    float dp = ws.getResources().getDisplayMetrics().density;
    View side = ws.findViewById(R.id.side_chat_frame);
    View row = (View) side.getParent();
    SplitHandleView handle = ws.findViewById(R.id.split_handle);
    click(ws, R.id.btn_files);
    // The width the side panel shares with the rest of the row: the row's width less the handle's
    // own width. The clamps below are measured against it.
    int available = row.getWidth() - ws.sidePanelHandle.getWidth();
    float editorRatio = ws.editorSplitRatio;
    // Four steps of 500 move the finger 2000 px, past the bound, so the side panel stops at
    // available less 200 dp, within one pixel of rounding.
    drag(handle, 500, 500); // only the side panel is open: the vertical part changes nothing
    assertEquals(available - (int) (200 * dp), side.getWidth(), 1);
    assertEquals(editorRatio, ws.editorSplitRatio, 0f);
    drag(handle, -500, 0);
    // Dragging 2000 px the other way stops the panel at its 80 dp minimum.
    assertEquals((int) (80 * dp), side.getWidth(), 1);

    drag(handle, 0, 0); // a tap opens the editor split too
    assertEquals(SplitHandleView.Mode.DRAG, handle.getMode());
    View column = (View) ws.editorPanel.getParent();
    // The height shared by the editor and the rest of the column, less the editor split handle;
    // the editor stays at least 60 dp from either end of it.
    int height = column.getHeight() - ws.editorSplitHandle.getHeight();
    drag(handle, 0, -500);
    assertEquals((int) (60 * dp), ws.editorPanel.getHeight(), 1);
    drag(handle, 0, 500);
    assertEquals(height - (int) (60 * dp), ws.editorPanel.getHeight(), 1);

    click(ws, R.id.btn_files); // closing the side panel leaves the handle on the editor split
    // With only the editor split open the handle is in COLLAPSE_RIGHT.
    assertEquals(SplitHandleView.Mode.COLLAPSE_RIGHT, handle.getMode());
    drag(handle, 0, 0); // and a tap opens the side panel again
    assertEquals(View.VISIBLE, side.getVisibility());
  }

  @Test
  public void insets_padByTheTallerOfKeyboardAndBars_floatingKeysStayAboveTheKeyboard() throws Exception {
    WorkspaceActivity ws = app.open(null);
    View keys = ws.findViewById(R.id.mic_button);
    float restY = keys.getY();
    // insets sends a 24 px top bar and the given bottom bar; with no keyboard the bottom padding
    // is the bar's 48.
    insets(ws, 0, 48);
    assertEquals(48, ws.rootView.getPaddingBottom());
    // A keyboard half the root's height is taller than the 48 px bar, so the bottom padding takes
    // the keyboard's height rather than the sum of both; the top padding stays the bar's 24.
    int keyboard = ws.rootView.getHeight() / 2;
    insets(ws, keyboard, 48);
    assertEquals(keyboard, ws.rootView.getPaddingBottom());
    assertEquals(24, ws.rootView.getPaddingTop());
    assertTrue(keys.getY() < restY);
    // The floating keys' bottom edge must sit at or above the keyboard's top, which is the root's
    // height less the keyboard.
    assertTrue(keys.getY() + keys.getHeight() <= ws.rootView.getHeight() - keyboard);
    insets(ws, 0, 48); // the keyboard goes: the keys go back
    assertEquals(restY, keys.getY(), 0f);
  }

  @Test
  public void batteryDialog_fallsBackToBroaderSettingsScreens() throws Exception {
    WorkspaceActivity ws = app.open(null);
    // checkActivities(true) makes startActivity throw for intents that nothing resolves; only the
    // app-details screen is registered below, so the dialog ends up starting that one.
    shadowOf(ws.getApplication()).checkActivities(true);
    android.content.ComponentName details = new android.content.ComponentName("com.android.settings", "AppDetails");
    org.robolectric.shadows.ShadowPackageManager pm = shadowOf(ws.getPackageManager());
    pm.addActivityIfNotPresent(details);
    // The filter matches the app-details action with the default category and a package: data URI,
    // the form the started intent carries.
    android.content.IntentFilter filter = new android.content.IntentFilter("android.settings.APPLICATION_DETAILS_SETTINGS");
    filter.addCategory(Intent.CATEGORY_DEFAULT);
    filter.addDataScheme("package");
    pm.addIntentFilterForActivity(details, filter);
    click(ws, R.id.btn_menu);
    menuItem(ShadowPopupMenu.getLatestPopupMenu(), "Battery optimization");
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
    Screens.idle();
    Intent shown = shadowOf(ws).getNextStartedActivity();
    assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", shown.getAction());
    assertEquals("package:com.sytator", shown.getDataString());
  }

  @Test
  public void back_asksBeforeLeaving_cancelStays_connectionsListClosesFirst() throws Exception {
    WorkspaceActivity ws = app.open(null);
    // The first Back, with nothing else open, shows the exit dialog; its negative button dismisses
    // it and the activity keeps running.
    ws.getOnBackPressedDispatcher().onBackPressed();
    Screens.idle();
    AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
    exit.getButton(Dialog.BUTTON_NEGATIVE).performClick();
    Screens.idle();
    assertFalse(exit.isShowing());
    assertFalse(ws.isFinishing());

    click(ws, R.id.btn_menu);
    menuItem(ShadowPopupMenu.getLatestPopupMenu(), "Connections");
    assertEquals(View.VISIBLE, ws.connectionListView.getVisibility());
    assertEquals(View.GONE, ws.keyboardToolbar.getVisibility());
    // With the connections list open, Back closes it and shows the editor-terminal frame again;
    // the latest dialog is still the one dismissed earlier, so no new exit dialog was shown.
    ws.getOnBackPressedDispatcher().onBackPressed();
    Screens.idle();
    assertEquals(View.GONE, ws.connectionListView.getVisibility());
    assertEquals(View.VISIBLE, ws.findViewById(R.id.editor_terminal_frame).getVisibility());
    assertEquals(exit, ShadowDialog.getLatestDialog());
    assertFalse(ws.isFinishing());
  }

  /**
   * Hands the root the insets the system would: the keyboard at the bottom of the IME type, a 24
   * px top and the given bottom for the system bars; the looper run lets the resulting layout and
   * posted work finish.
   */
  private static void insets(WorkspaceActivity ws, int ime, int bars) {
    ViewCompat.dispatchApplyWindowInsets(ws.rootView, new WindowInsetsCompat.Builder()
        .setInsets(WindowInsetsCompat.Type.ime(), Insets.of(0, 0, 0, ime))
        .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(0, 24, 0, bars)).build());
    Screens.idle();
  }

  // ---- helpers ----

  static void click(WorkspaceActivity ws, int id) {
    // performClick calls the listener directly without touch events; the idle run lets what the
    // click posts finish before the caller asserts.
    ws.findViewById(id).performClick();
    Screens.idle();
  }

  /** A finger down on the view, moved by (dx, dy) in a few steps, and lifted; (0, 0) is a tap. */
  static void drag(View v, float dx, float dy) {
    // Each MOVE is an absolute position from this start, step i at i times (dx, dy), and the UP
    // lands on the fourth step, so the total travel is four times the offset.
    float x = 100, y = 100;
    Screens.touch(v, MotionEvent.ACTION_DOWN, x, y);
    for (int i = 1; i <= 4 && (dx != 0 || dy != 0); i++) Screens.touch(v, MotionEvent.ACTION_MOVE, x + dx * i, y + dy * i);
    Screens.touch(v, MotionEvent.ACTION_UP, x + dx * 4, y + dy * 4);
  }

  /**
   * Titles are CharSequences, so they are matched with contentEquals; the item listener is called
   * directly rather than through the popup's views, and an AssertionError naming the title is
   * thrown if no item matches.
   */
  static void menuItem(PopupMenu menu, String title) {
    for (int i = 0; i < menu.getMenu().size(); i++) {
      if (title.contentEquals(menu.getMenu().getItem(i).getTitle())) {
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(i));
        Screens.idle();
        return;
      }
    }
    throw new AssertionError("no menu item " + title);
  }
}
