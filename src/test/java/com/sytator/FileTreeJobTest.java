/*
 * Covers the file tree at two levels. The UI test connects to the rule's server, opens the file
 * panel and reads the rows as text, with folders prefixed by "▸" or "▾" and files by two spaces;
 * it then expands and collapses a folder, turns on hidden files, renames through the long-press
 * dialog, and checks that opening a file in the editor reveals and selects it in the tree. The
 * rules test builds FileTreeNode lists by hand and calls the companion's mergeWithExisting and
 * findEntry and the static updateEntry directly.
 */
package com.sytator;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import app.editor2.FileTreeViewModel;
import app.model.FileTreeNode;
import com.sytator.testing.AppRule;
import com.sytator.testing.Screens;
import com.sytator.testing.Workspaces;
import com.sytator.ui.workspace.WorkspaceActivity;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The file tree panel; and FileTreeViewModel's tree merge, find and update. */
@RunWith(RobolectricTestRunner.class)
public class FileTreeJobTest {
  @Rule public final AppRule app = AppRule.withSshServer();

  /** The rows the panel shows, as the user reads them. */
  static List<String> rows(WorkspaceActivity a) {
    RecyclerView list = a.fileTreePanel.binding.recyclerView;
    // The list is measured and laid out at a fixed 600×2000 so the RecyclerView binds its rows
    // under Robolectric; only rows that fit are read.
    list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 600, 2000);
    return Screens.texts(list);
  }

  static View row(WorkspaceActivity a, String text) {
    // Calls rows first so the list is laid out before its children are searched; the first child
    // whose texts include the text is returned.
    rows(a);
    RecyclerView list = a.fileTreePanel.binding.recyclerView;
    for (int i = 0; i < list.getChildCount(); i++) {
      if (Screens.texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
    }
    throw new AssertionError("no row " + text + " in " + rows(a));
  }

  @Test
  public void fileTree_listExpandHiddenRenameReveal() throws Exception {
    Path home = app.server.home;
    app.server.file("src/app/Main.kt", "fun main() {}\n");
    app.server.file("src/.cache", "c");
    app.server.file("notes.txt", "n");
    app.server.file(".secret", "s");
    WorkspaceActivity a = app.connect("dev box");
    a.findViewById(R.id.btn_files).performClick();
    // Hidden files (".secret", "src/.cache") are left out by default, and the folder is listed
    // before the file.
    Workspaces.await("the home listing", () -> rows(a).equals(List.of("▸ src/", "  notes.txt")));

    row(a, "▸ src/").performClick();
    // A folder's children follow it directly; nested rows differ only in their own prefix, not in
    // any indent shown in the text.
    Workspaces.await("src expanded", () -> rows(a).equals(List.of("▾ src/", "▸ app/", "  notes.txt")));
    row(a, "▾ src/").performClick();
    Workspaces.await("src collapsed", () -> rows(a).equals(List.of("▸ src/", "  notes.txt")));

    // commit() writes the preference at once; re-expanding src then lists the dot files both in
    // src and in home, ".secret" sorted before "notes.txt".
    a.getPreferencesHolder().preferences.edit().putBoolean("show_hidden_files", true).commit();
    row(a, "▸ src/").performClick();
    Workspaces.await("dot files shown", () -> rows(a).equals(List.of("▾ src/", "▸ app/", "  .cache", "  .secret", "  notes.txt")));

    // rename by a long press
    row(a, "  notes.txt").performLongClick();
    Workspaces.await("the rename dialog", () -> ShadowDialog.getLatestDialog() != null);
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    ((EditText) Screens.find(dialog.getWindow().getDecorView(), v -> v instanceof EditText)).setText("todo.txt");
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    Workspaces.await("the renamed row", () -> rows(a).contains("  todo.txt") && !rows(a).contains("  notes.txt"));
    assertTrue(Files.exists(home.resolve("todo.txt")));

    // opening a file in the editor reveals it in the tree
    row(a, "▾ src/").performClick();
    // The real path of home is used because selectedPath is compared with this exact string.
    String main = home.toRealPath() + "/src/app/Main.kt";
    // Opened through the view model rather than the tree, so the tree has to follow the editor.
    a.getEditorViewModel().openFile(main);
    Workspaces.await("Main.kt revealed", () -> rows(a).containsAll(List.of("▾ src/", "▾ app/", "  Main.kt"))
        && main.equals(a.fileTreePanel.treeState.selectedPath));
  }

  static FileTreeNode node(String path, boolean dir, long size, boolean expanded, List<FileTreeNode> children) {
    // The name is the text after the last '/'; the remaining arguments are passed as fixed values.
    return new FileTreeNode(path.substring(path.lastIndexOf('/') + 1), path, dir, size, 0L, false, expanded, false, children, 0);
  }

  @Test
  public void rules_treeMergeFindAndUpdate() {
    FileTreeNode x = node("/h/a/x", false, 1, false, null);
    FileTreeNode a = node("/h/a", true, 0, true, List.of(x));
    FileTreeNode ab = node("/h/ab", true, 0, false, null);
    // a is expanded with its child x loaded, ab is collapsed with no children loaded, and
    // "/h/gone" will be missing from the next listing.
    List<FileTreeNode> tree = List.of(a, ab, node("/h/f", false, 1, false, null), node("/h/gone", false, 1, false, null));

    // a refresh keeps expanded folders with their children, takes new files, drops what is gone
    List<FileTreeNode> merged = FileTreeViewModel.Companion.mergeWithExisting(
        List.of(node("/h/a", true, 0, false, null), node("/h/b", true, 0, false, null), node("/h/f", false, 9, false, null)), tree);
    // The expanded a from the old tree is kept whole with x even though the listing gives it
    // collapsed and empty; b is new, f takes the new size 9, and gone and ab are dropped because
    // the listing lacks them.
    assertEquals(List.of(a, node("/h/b", true, 0, false, null), node("/h/f", false, 9, false, null)), merged);

    // find searches loaded children only, and "/h/ab/..." is not looked for inside "/h/a"
    assertSame(x, FileTreeViewModel.Companion.findEntry(tree, "/h/a/x"));
    // "/h/a" is a string prefix of "/h/ab/y", yet the search does not enter it, so a folder is
    // only entered when the target lies under its path plus '/'; ab has no loaded children, so the
    // result is null.
    assertNull(FileTreeViewModel.Companion.findEntry(tree, "/h/ab/y"));
    assertNull(FileTreeViewModel.Companion.findEntry(tree, "/h/a/missing"));

    // update copies only the path to the target
    List<FileTreeNode> updated = FileTreeViewModel.updateEntry(tree, "/h/a/x", n -> node(n.path, false, 5, false, null));
    assertEquals(5, updated.get(0).children.get(0).size);
    assertTrue(updated.get(0).expanded);
    // Nodes off the path to the target are the same instances, not copies.
    assertSame(ab, updated.get(1));
    // With no match the result equals the input tree.
    assertEquals(tree, FileTreeViewModel.updateEntry(tree, "/h/nope", n -> node(n.path, false, 5, false, null)));
  }
}
