package com.sytator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;
import com.sytator.testing.AppRule;
import com.sytator.testing.Screens;
import com.sytator.testing.Workspaces;
import com.sytator.ui.terminal.KeyboardToolbarView;
import com.sytator.ui.workspace.WorkspaceActivity;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

/** The keyboard toolbar, the floating Esc/Backspace/Enter keys, paste and the toolbar's long-press toggle. */
@RunWith(RobolectricTestRunner.class)
public class KeysJobTest {
  @Rule public final AppRule app = AppRule.withSshServer();
  private WorkspaceActivity ws;

  @Test
  public void keys_toolbarFloatingKeysPasteAndToggle() throws Exception {
    ws = app.connect("keys");
    KeyboardToolbarView toolbar = ws.keyboardToolbar;
    // special keys of the toolbar
    expect("\u001b\t\u001b[A\u001b[D\u001b[H\u001b[6~\u001b[3~", () -> {
      for (String key : new String[] {"ESC", "TAB", "↑", "←", "HOME", "PGDN", "DEL"}) click(toolbar, key);
    });
    // Ctrl and Alt toggled on the toolbar, then c typed on the keyboard: ESC ^C; the toggles let go after that one key
    expect("\u001b\u0003k", () -> {
      click(toolbar, "CTRL");
      click(toolbar, "ALT");
      ws.terminalView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_C));
      ws.terminalView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_K));
    });
    assertFalse(toolbar.firstModifierActive);
    assertFalse(ws.terminalView.getCtrlDown());
    assertFalse(ws.terminalView.getAltDown());
    // Alt puts ESC before a text key and lets go after it
    expect("\u001b-~", () -> {
      click(toolbar, "ALT");
      click(toolbar, "-");
      click(toolbar, "~");
    });
    assertFalse(ws.terminalView.getAltDown());

    // the floating keys go to the terminal while it has focus ...
    expect("\u001b\u007f\r", () -> {
      for (int id : new int[] {R.id.btn_esc, R.id.btn_backspace, R.id.btn_enter}) tap(ws.findViewById(id), 0);
    });
    // ... and a held key repeats
    int before = app.server.shellInput.length();
    tap(ws.findViewById(R.id.btn_backspace), 700);
    Workspaces.await("repeated backspace", () -> count(app.server.shellInput.substring(before), '\u007f') >= 3);

    // paste from the menu, bracketed once the shell asks for it
    ClipboardManager clipboard = (ClipboardManager) ws.getSystemService(Context.CLIPBOARD_SERVICE);
    clipboard.setPrimaryClip(ClipData.newPlainText("t", "echo one\necho two"));
    expect("echo one\recho two", () -> menu(107));
    ws.terminalView.sendText("\rprintf '\\033[?2004h'\r");
    Workspaces.await("bracketed paste mode", () -> ws.terminalView.getEmulator().bracketedPaste);
    expect("\u001b[200~echo one\recho two\u001b[201~", () -> menu(107));

    // with a file open and the editor focused, the floating keys edit the file instead
    ws.getEditorViewModel().openFile(app.server.file("notes.txt", "hello").toString());
    ws.showEditor();
    Workspaces.await("the file in the editor", () -> ws.editorPanel.editor.getText().toString().equals("hello"));
    ws.editorPanel.editor.requestFocus();
    assertTrue(ws.isEditorFocused());
    int sent = app.server.shellInput.length();
    tap(ws.findViewById(R.id.btn_enter), 0);
    assertEquals(2, ws.editorPanel.editor.getText().getLineCount());
    tap(ws.findViewById(R.id.btn_backspace), 0);
    assertEquals("hello", ws.editorPanel.editor.getText().toString());
    ws.terminalView.requestFocus();
    expect("\r", () -> tap(ws.findViewById(R.id.btn_enter), 0));
    assertEquals(sent + 1, app.server.shellInput.length());

    // a long press on the image key hides the toolbar, another one shows it again; both are kept
    View image = ws.findViewById(R.id.btn_image);
    tap(image, 600);
    assertEquals(View.GONE, toolbar.getVisibility());
    assertFalse(ws.getPreferencesHolder().preferences.getBoolean("show_keyboard_toolbar", true));
    tap(image, 100);
    assertEquals(View.GONE, toolbar.getVisibility());
    tap(image, 600);
    assertEquals(View.VISIBLE, toolbar.getVisibility());
    assertTrue(ws.getPreferencesHolder().preferences.getBoolean("show_keyboard_toolbar", false));
  }

  /** Runs the action and waits until the shell has received exactly these bytes after it. */
  private void expect(String bytes, Runnable action) throws InterruptedException {
    int start = app.server.shellInput.length();
    action.run();
    Workspaces.await("the shell to receive " + bytes.replace("\u001b", "ESC"),
        () -> app.server.shellInput.length() >= start + bytes.length());
    assertEquals(bytes, app.server.shellInput.substring(start));
  }

  private static int count(String s, char c) {
    return (int) s.chars().filter(x -> x == c).count();
  }

  private void menu(int itemId) {
    ws.findViewById(R.id.btn_menu).performClick();
    PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
    shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static void click(View root, String label) {
    View key = Screens.find(root, v -> v instanceof TextView && label.contentEquals(((TextView) v).getText()));
    if (key == null) throw new AssertionError("no key " + label);
    key.performClick();
  }

  /** A finger down on the view, held for the given time, then up. */
  private static void tap(View v, long holdMs) {
    Screens.press(v, 5, 5, holdMs);
  }
}
