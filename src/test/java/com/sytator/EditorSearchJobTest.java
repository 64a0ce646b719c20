/*
 * Opens a three-line text file in the workspace editor and drives its search bar through the
 * panel's buttons and the keyboard action, checking after each step the "current/total" counter
 * and the match the editor has selected. step and assertSelected assert right after a click
 * without waiting, so moving between matches is expected to take effect synchronously.
 */
package com.sytator;

import static org.junit.Assert.*;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import com.sytator.testing.AppRule;
import com.sytator.testing.Workspaces;
import com.sytator.ui.editor.EditorPanelView;
import com.sytator.ui.workspace.WorkspaceActivity;
import io.github.rosemoe.sora.text.Cursor;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The editor's search bar on an open file. */
@RunWith(RobolectricTestRunner.class)
public class EditorSearchJobTest {
  @Rule public final AppRule app = AppRule.withSshServer();

  @Test
  public void editorSearch_countsAndStepsThroughMatches() throws Exception {
    // "foo" matches at 0:0, 0:8 and 2:0 (inside "food"): three matches.
    String text = "foo bar foo\nbaz\nfood\n";
    WorkspaceActivity ws = EditorJobTest.connect(app);
    EditorPanelView panel = ws.editorPanel;
    EditorJobTest.open(ws, app.server.file("notes.txt", text), text);

    // the search button opens the bar; typing searches live and counts the matches, none selected yet
    panel.binding.btnReplace.performClick();
    assertEquals(View.VISIBLE, panel.binding.searchBar.getVisibility());
    panel.binding.searchInput.setText("foo");
    Workspaces.await("0/3", () -> count(panel).equals("0/3"));

    // next and previous step through the matches, each wrapping round at the ends
    step(panel, panel.binding.btnTabLeft, "1/3", 0, 0);
    step(panel, panel.binding.btnTabLeft, "2/3", 0, 8);
    step(panel, panel.binding.btnTabRight, "1/3", 0, 0);
    step(panel, panel.binding.btnTabRight, "3/3", 2, 0);

    // the keyboard's search action steps to the next match
    panel.binding.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    // From 3/3 the next match wraps round to 1/3.
    assertSelected(panel, "1/3", 0, 0);

    // a new query recounts; closing the bar ends the search
    panel.binding.searchInput.setText("ba");
    // "ba" matches "bar" and "baz"; the new query resets the current match to 0.
    Workspaces.await("0/2", () -> count(panel).equals("0/2"));
    // btnTabMenu closes the bar, resets the counter to 0/0 and clears the searcher's query.
    panel.binding.btnTabMenu.performClick();
    assertEquals(View.GONE, panel.binding.searchBar.getVisibility());
    assertEquals("0/0", count(panel));
    assertFalse(panel.editor.getSearcher().hasQuery());
  }

  static String count(EditorPanelView panel) {
    return panel.binding.matchCount.getText().toString();
  }

  static void step(EditorPanelView panel, View button, String count, int line, int column) {
    button.performClick();
    assertSelected(panel, count, line, column);
  }

  static void assertSelected(EditorPanelView panel, String count, int line, int column) {
    assertEquals(count, count(panel));
    Cursor cursor = panel.editor.getCursor();
    assertTrue(cursor.isSelected());
    // Line and column are compared as one string so a failure shows both.
    assertEquals(line + ":" + column, cursor.getLeftLine() + ":" + cursor.getLeftColumn());
  }
}
