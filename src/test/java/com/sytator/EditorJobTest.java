/*
 * Drives the workspace's editor panel against files on the rule's SSH server: it writes a Kotlin
 * source, a 3×2 PNG and a zero-filled file one byte over 1 MiB, connects, then opens, edits, saves
 * and closes tabs through the same callbacks and views a user would touch. Every check that
 * follows a UI action polls with Workspaces.await instead of asserting at once. The static helpers
 * (connect, open, openFromTree, type, closeTab, tabLabels, dot, colourIds, read) are shared with
 * EditorSearchJobTest and GitJobTest. Edits are always typed at the top of the file, so each saved
 * version is the new text prefixed to the previous one.
 */
package com.sytator;

import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import androidx.appcompat.app.AlertDialog;
import com.sytator.testing.AppRule;
import com.sytator.testing.Screens;
import com.sytator.testing.Workspaces;
import com.sytator.ui.editor.EditorPanelView;
import com.sytator.ui.workspace.WorkspaceActivity;
import io.github.rosemoe.sora.lang.styling.Span;
import io.github.rosemoe.sora.lang.styling.Styles;
import io.github.rosemoe.sora.langs.textmate.TextMateLanguage;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The editor panel of the workspace on a file of the SSH server. */
@RunWith(RobolectricTestRunner.class)
public class EditorJobTest {
  @Rule public final AppRule app = AppRule.withSshServer();
  /**
   * Ends with a newline because open compares the editor's whole text with this string exactly.
   */
  static final String KOTLIN = "fun main() {\n    println(\"hello\")\n}\n";

  @Test
  public void editor_opensEditsSavesAndClosesFiles() throws Exception {
    Path main = app.server.file("Main.kt", KOTLIN);
    // Three pixels wide so that the preview's bitmap width of 3 proves this very file was decoded.
    BufferedImage image = new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB);
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    ImageIO.write(image, "png", png);
    Path pic = Files.write(app.server.home.resolve("pic.png"), png.toByteArray());
    // 1,048,577 bytes: the message further on still reads 1024KB, so the size is shown in whole
    // kilobytes (1,048,577 / 1024 rounds down to 1024).
    Path big = Files.write(app.server.home.resolve("big.txt"), new byte[1024 * 1024 + 1]);
    WorkspaceActivity ws = connect(app);
    EditorPanelView panel = ws.editorPanel;

    // a text file opens in a tab with its text, its language's colours and its path as the title
    open(ws, main, KOTLIN);
    assertEquals(List.of("Main.kt"), tabLabels(panel));
    assertEquals(main.toString(), panel.binding.title.getText().toString());
    assertTrue(panel.editor.getEditorLanguage() instanceof TextMateLanguage);
    Workspaces.await("syntax colours", () -> colourIds(panel, 0).size() > 1);

    // an image opens in the preview in a second tab; a text file over 1 MiB is refused with its message
    openFromTree(ws, pic);
    Workspaces.await("image shown", () -> panel.binding.imageContainer.getVisibility() == View.VISIBLE);
    assertEquals(List.of("Main.kt", "pic.png"), tabLabels(panel));
    assertEquals(View.GONE, panel.editor.getVisibility());
    assertEquals(3, ((BitmapDrawable) panel.binding.imagePreview.getDrawable()).getBitmap().getWidth());
    openFromTree(ws, big);
    Workspaces.await("size message", () -> Screens.texts(ws.getWindow().getDecorView()).contains("File too large (1024KB). Max: 1024KB"));
    // The refused file adds no tab, so the count stays at the two tabs already open.
    assertEquals(2, panel.binding.tabContainer.getChildCount());

    // tapping the first tab shows the text again; typing marks it dirty and shows Save, which writes it to the server
    panel.binding.tabContainer.getChildAt(0).performClick();
    Workspaces.await("Main.kt selected", () -> panel.editor.getVisibility() == View.VISIBLE);
    assertEquals(View.GONE, dot(panel, 0).getVisibility());
    type(panel, "// edited\n");
    Workspaces.await("dirty mark", () -> dot(panel, 0).getVisibility() == View.VISIBLE);
    // The button bound as btnSearchToggle is the one the test expects to appear once the tab is
    // dirty and to save it when clicked.
    assertEquals(View.VISIBLE, panel.binding.btnSearchToggle.getVisibility());
    panel.binding.btnSearchToggle.performClick();
    // The dot must also go back to hidden, so a save both writes the server file and clears the
    // dirty state.
    Workspaces.await("saved", () -> read(main).equals("// edited\n" + KOTLIN) && dot(panel, 0).getVisibility() == View.GONE);

    // closing a dirty tab asks Save/Discard/Cancel: Cancel keeps it, Discard drops the edit, Save writes it
    type(panel, "// lost\n");
    AlertDialog dialog = closeTab(panel, 0);
    assertTrue(Screens.texts(dialog.getWindow().getDecorView()).containsAll(
        List.of("Unsaved Changes", "\"Main.kt\" has unsaved changes.", "Save", "Discard", "Cancel")));
    // BUTTON_NEUTRAL is Cancel here: the tab list is unchanged and the edit stays in the buffer
    // for the next close.
    dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
    Screens.idle();
    assertEquals(List.of("Main.kt", "pic.png"), tabLabels(panel));
    // BUTTON_NEGATIVE is Discard: the tab goes and the server file keeps only the earlier saved
    // edit, as checked next.
    closeTab(panel, 0).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    Workspaces.await("discarded", () -> tabLabels(panel).equals(List.of("pic.png")));
    assertEquals("// edited\n" + KOTLIN, read(main));

    openFromTree(ws, main);
    // A reopened file is appended as the last tab, after pic.png.
    Workspaces.await("reopened", () -> tabLabels(panel).equals(List.of("pic.png", "Main.kt")) && panel.editor.getVisibility() == View.VISIBLE);
    type(panel, "// kept\n");
    Workspaces.await("dirty again", () -> dot(panel, 1).getVisibility() == View.VISIBLE);
    // BUTTON_POSITIVE is Save: the file is written with the new prefix and then the tab is closed.
    closeTab(panel, 1).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    Workspaces.await("saved on close", () -> read(main).equals("// kept\n// edited\n" + KOTLIN) && tabLabels(panel).equals(List.of("pic.png")));
  }

  /** The workspace connected to the rule's server, its editor ready to open files. */
  static WorkspaceActivity connect(AppRule app) throws Exception {
    WorkspaceActivity ws = app.connect("test");
    // Waits until the view model's sftp and the panel's gitService are both set, so later opens
    // don't start before the connection is ready.
    Workspaces.await("the editor ready", () -> ws.getEditorViewModel().sftp != null && ws.editorPanel.gitService != null);
    return ws;
  }

  /** Taps the file in the file tree and waits until the editor shows its text. */
  static void open(WorkspaceActivity ws, Path file, String text) throws InterruptedException {
    openFromTree(ws, file);
    // Matching the whole text waits past any empty or partly loaded state of the editor.
    Workspaces.await(file.getFileName() + " shown", () -> ws.editorPanel.editor.getText().toString().equals(text));
  }

  /** A tap on a file in the file tree. */
  static void openFromTree(WorkspaceActivity ws, Path file) {
    // Calls the tree's click callback directly with the absolute path, without laying out or
    // tapping a row.
    ws.fileTreePanel.onFileClick.invoke(file.toString());
  }

  /** Types at the cursor through the editor's input connection, as the soft keyboard does. */
  static void type(EditorPanelView panel, String text) {
    // The cursor goes to 0:0 first, so every call inserts at the top of the file.
    panel.editor.setSelection(0, 0);
    // commitText with a new cursor position of 1 leaves the cursor after the inserted text; the
    // idle then runs the queued main-thread work so the dirty mark can update.
    panel.editor.onCreateInputConnection(new EditorInfo()).commitText(text, 1);
    Screens.idle();
  }

  static AlertDialog closeTab(EditorPanelView panel, int index) {
    panel.binding.tabContainer.getChildAt(index).findViewById(R.id.tab_close).performClick();
    Screens.idle();
    // Returns the most recent dialog Robolectric recorded, which for a dirty tab is the
    // unsaved-changes prompt.
    return (AlertDialog) ShadowDialog.getLatestDialog();
  }

  static List<String> tabLabels(EditorPanelView panel) {
    ViewGroup tabs = panel.binding.tabContainer;
    return java.util.stream.IntStream.range(0, tabs.getChildCount())
        .mapToObj(i -> Screens.texts(tabs.getChildAt(i)).get(0)).collect(Collectors.toList());
  }

  static View dot(EditorPanelView panel, int index) {
    // The per-tab view that is VISIBLE while the tab has unsaved changes and GONE otherwise.
    return panel.binding.tabContainer.getChildAt(index).findViewById(R.id.tab_dot);
  }

  /** The foreground colour ids the highlighter gave the spans of a line. */
  static Set<Integer> colourIds(EditorPanelView panel, int line) {
    Set<Integer> ids = new HashSet<>();
    Styles styles = panel.editor.getStyles();
    // Before the highlighter has produced styles the set is empty, so the await in the test keeps
    // polling.
    if (styles == null || styles.spans == null) return ids;
    for (Span span : styles.spans.read().getSpansOnLine(line)) ids.add(span.getForegroundColorId());
    return ids;
  }

  static String read(Path file) {
    try {
      return Files.readString(file);
    } catch (java.io.IOException e) {
      // Rethrown unchecked so read can be called inside the await lambdas.
      throw new RuntimeException(e);
    }
  }
}
