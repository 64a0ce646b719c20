/*
 * Builds a git repository on the rule's server with a shell command, then opens files in the
 * workspace editor and checks what the panel shows: error messages for a file outside any
 * repository, gutter marks for uncommitted lines, a read-only diff view toggled by a button, the
 * commit log in a RecyclerView, and a tapped commit's diff. Colours are read back from the
 * editor's line styles as resolved ARGB ints, keyed by 0-based line, and compared with the
 * constants below.
 */
package com.sytator;

import static org.junit.Assert.*;

import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.sytator.testing.AppRule;
import com.sytator.testing.Screens;
import com.sytator.testing.Workspaces;
import com.sytator.ui.editor.EditorPanelView;
import com.sytator.ui.workspace.WorkspaceActivity;
import io.github.rosemoe.sora.lang.styling.Styles;
import io.github.rosemoe.sora.lang.styling.line.LineAnchorStyle;
import io.github.rosemoe.sora.lang.styling.line.LineBackground;
import io.github.rosemoe.sora.lang.styling.line.LineGutterBackground;
import io.github.rosemoe.sora.lang.styling.line.LineStyles;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Git marks, diff, log and a commit's diff in the editor, git running on the SSH server. */
@RunWith(RobolectricTestRunner.class)
public class GitJobTest {
  @Rule public final AppRule app = AppRule.withSshServer();
  /**
   * The resolved colours the line styles are expected to carry: the first two for gutter marks,
   * the last two for diff line backgrounds.
   */
  static final int ADDED = 0xFF4EC959, MODIFIED = 0xFFE5C07B, DIFF_ADDED = 0x4022AA22, DIFF_DELETED = 0x40AA2222;

  @Test
  public void git_marksDiffLogAndCommitDiff() throws Exception {
    // HEAD ends up with one..four in two commits; the working copy then changes line two to "TWO"
    // and adds "five" without committing.
    sh(app.server.home, "git init -q repo && cd repo && git config user.name Tester && git config user.email t@example.com"
        + " && printf 'one\\ntwo\\nthree\\n' > a.py && git add a.py && git commit -qm 'first commit'"
        + " && printf 'one\\ntwo\\nthree\\nfour\\n' > a.py && git commit -qam 'add four'"
        + " && printf 'one\\nTWO\\nthree\\nfour\\nfive\\n' > a.py");
    Path file = app.server.home.resolve("repo/a.py");
    WorkspaceActivity ws = EditorJobTest.connect(app);
    EditorPanelView panel = ws.editorPanel;

    // outside a repository the diff and log say so (a plain text file: the first highlighted file is a.py)
    EditorJobTest.open(ws, app.server.file("plain.txt", "x = 1\n"), "x = 1\n");
    // btnReplaceAll is the diff button and btnClose the log button in this panel.
    panel.binding.btnReplaceAll.performClick();
    Workspaces.await("no repository (diff)", () -> panel.binding.errorContainer.getVisibility() == View.VISIBLE);
    // The error container shows the view's title followed by the message.
    assertEquals(List.of("Git Diff", "Not a git repository"), Screens.texts(panel.binding.errorContainer));
    panel.binding.btnClose.performClick();
    Workspaces.await("no repository (log)", () -> panel.binding.errorTitle.getText().toString().equals("Git Log"));
    assertEquals("Not a git repository", panel.binding.errorMessage.getText().toString());
    // A file outside a repository gets no gutter marks.
    assertTrue(gutter(panel).isEmpty());

    // the gutter marks the changed line and the added one
    EditorJobTest.openFromTree(ws, file);
    Workspaces.await("gutter marks", () -> gutter(panel).equals(Map.of(1, MODIFIED, 4, ADDED)));

    // the diff button shows old and new lines read-only, coloured; pressed again it gives the file back
    panel.binding.btnReplaceAll.performClick();
    Workspaces.await("diff shown", () -> panel.binding.title.getText().toString().equals(file + " [DIFF]"));
    // The diff puts the old "two" just before the new "TWO".
    assertEquals("one\ntwo\nTWO\nthree\nfour\nfive\n", panel.editor.getText().toString());
    Workspaces.await("diff colours", () -> backgrounds(panel).equals(Map.of(1, DIFF_DELETED, 2, DIFF_ADDED, 5, DIFF_ADDED)));
    assertFalse(panel.editor.isEditable());
    panel.binding.btnReplaceAll.performClick();
    // Pressing the diff button again restores the file's text and title at once; editability and
    // the marks come back later, hence the awaits.
    assertEquals("one\nTWO\nthree\nfour\nfive\n", panel.editor.getText().toString());
    assertEquals(file.toString(), panel.binding.title.getText().toString());
    Workspaces.await("editable again", () -> panel.editor.isEditable());
    Workspaces.await("marks back", () -> gutter(panel).equals(Map.of(1, MODIFIED, 4, ADDED)));

    // the log button lists the commits, newest first; tapping one shows its diff
    panel.binding.btnClose.performClick();
    RecyclerView commits = panel.binding.commitList;
    // Waits for the adapter to hold both commits, then lays the list out at a fixed 800×800 so its
    // rows exist.
    Workspaces.await("log shown", () -> panel.binding.content.getVisibility() == View.VISIBLE && commits.getAdapter() != null
        && commits.getAdapter().getItemCount() == 2);
    commits.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
    commits.layout(0, 0, 800, 800);
    List<String> newest = Screens.texts(commits.getChildAt(0));
    assertTrue(newest.toString(), newest.containsAll(List.of("add four", "Tester")));
    assertTrue(Screens.texts(commits.getChildAt(1)).contains("first commit"));
    commits.getChildAt(0).performClick();
    Workspaces.await("commit diff", () -> panel.binding.errorContainer.getVisibility() == View.VISIBLE
        && panel.binding.diffText.getText().toString().contains("+four"));
    // The title joins the subject and the author with " — ", and the log list is hidden meanwhile.
    assertEquals("add four — Tester", panel.binding.diffTitle.getText().toString());
    assertEquals(View.GONE, panel.binding.content.getVisibility());
  }

  static void sh(Path dir, String command) throws Exception {
    // Runs locally in the given directory through /bin/sh -c with stderr merged into stdout; the
    // test then reaches the files in that directory over SSH.
    Process p = new ProcessBuilder("/bin/sh", "-c", command).directory(dir.toFile()).redirectErrorStream(true).start();
    String out = new String(p.getInputStream().readAllBytes());
    assertTrue(p.waitFor(30, TimeUnit.SECONDS));
    // The captured output is the failure message when the command exits non-zero; a run longer
    // than 30 seconds fails the assertTrue above.
    assertEquals(out, 0, p.exitValue());
  }

  /** The gutter colour of each marked line (0-based). */
  static Map<Integer, Integer> gutter(EditorPanelView panel) {
    return lineColours(panel, LineGutterBackground.class);
  }

  /** The background colour of each highlighted line (0-based). */
  static Map<Integer, Integer> backgrounds(EditorPanelView panel) {
    return lineColours(panel, LineBackground.class);
  }

  static Map<Integer, Integer> lineColours(EditorPanelView panel, Class<? extends LineAnchorStyle> type) {
    // A TreeMap so the keys come out sorted by line when compared or printed.
    Map<Integer, Integer> out = new TreeMap<>();
    Styles styles = panel.editor.getStyles();
    // Empty until the editor has line styles, so the callers' awaits keep polling.
    if (styles == null || styles.lineStyles == null) return out;
    for (LineStyles line : styles.lineStyles) {
      // The first style of the requested class on the line, resolved against the editor into an
      // ARGB int.
      LineAnchorStyle style = line.findOne((Class) type);
      if (style instanceof LineGutterBackground)
        out.put(line.getLine(), ((LineGutterBackground) style).getColor().resolve(panel.editor));
      else if (style instanceof LineBackground)
        out.put(line.getLine(), ((LineBackground) style).getColor().resolve(panel.editor));
    }
    return out;
  }
}
