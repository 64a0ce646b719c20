package com.sytator;

import static com.sytator.EditorJobTest.waitFor;
import static org.junit.Assert.*;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import com.sytator.testing.TestSshServer;
import com.sytator.ui.editor.EditorPanelView;
import com.sytator.ui.workspace.WorkspaceActivity;
import io.github.rosemoe.sora.text.Cursor;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 16: the editor's search bar on an open file. */
@RunWith(RobolectricTestRunner.class)
public class EditorSearchJobTest {
  @Test
  public void job16_editorSearch_countsAndStepsThroughMatches() throws Exception {
    try (TestSshServer server = new TestSshServer()) {
      Path file = Files.writeString(server.home.resolve("notes.txt"), "foo bar foo\nbaz\nfood\n");
      WorkspaceActivity ws = EditorJobTest.connect(server);
      EditorPanelView panel = ws.editorPanel;
      EditorJobTest.openFromTree(ws, file);
      waitFor("file shown", () -> panel.editor.getText().toString().startsWith("foo bar"));

      // the search button opens the bar; typing searches live and counts the matches, none selected yet
      panel.binding.btnReplace.performClick();
      assertEquals(View.VISIBLE, panel.binding.searchBar.getVisibility());
      panel.binding.searchInput.setText("foo");
      waitFor("0/3", () -> count(panel).equals("0/3"));

      // next and previous step through the matches, each wrapping round at the ends
      panel.binding.btnTabLeft.performClick();
      assertEquals("1/3", count(panel));
      assertSelected(panel, 0, 0);
      panel.binding.btnTabLeft.performClick();
      assertEquals("2/3", count(panel));
      assertSelected(panel, 0, 8);
      panel.binding.btnTabRight.performClick();
      assertEquals("1/3", count(panel));
      assertSelected(panel, 0, 0);
      panel.binding.btnTabRight.performClick();
      assertEquals("3/3", count(panel));
      assertSelected(panel, 2, 0);

      // the keyboard's search action steps to the next match
      panel.binding.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
      assertEquals("1/3", count(panel));
      assertSelected(panel, 0, 0);

      // a new query recounts; closing the bar ends the search
      panel.binding.searchInput.setText("ba");
      waitFor("0/2", () -> count(panel).equals("0/2"));
      panel.binding.btnTabMenu.performClick();
      assertEquals(View.GONE, panel.binding.searchBar.getVisibility());
      assertEquals("0/0", count(panel));
      assertFalse(panel.editor.getSearcher().hasQuery());
    }
  }

  static String count(EditorPanelView panel) {
    return panel.binding.matchCount.getText().toString();
  }

  static void assertSelected(EditorPanelView panel, int line, int column) {
    Cursor cursor = panel.editor.getCursor();
    assertTrue(cursor.isSelected());
    assertEquals(line + ":" + column, cursor.getLeftLine() + ":" + cursor.getLeftColumn());
  }
}
