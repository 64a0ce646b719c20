/*
 * Drives the terminal view with synthetic touch events and Robolectric's main looper: it starts an
 * interactive shell in a project directory, prints 300 numbered lines and two marked lines, then
 * checks slow-drag scrolling, fling with its end on typing, long-press word selection and its
 * clearing, and that tapping a "path:line:col" text opens that file in the editor at the position.
 * The helpers share the view field set at the start of the test; frames stands in for drawing by
 * advancing the clock and calling computeScroll.
 */
package com.sytator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import com.sytator.testing.AppRule;
import com.sytator.testing.Screens;
import com.sytator.testing.Workspaces;
import com.sytator.ui.terminal.TerminalView;
import com.sytator.ui.workspace.WorkspaceActivity;
import java.time.Duration;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The terminal's gestures: long-press selection, scroll and fling through scrollback, tapping a path. */
@RunWith(RobolectricTestRunner.class)
public class GesturesJobTest {
  @Rule public final AppRule app = AppRule.withSshServer();
  private TerminalView view;

  @Test
  public void gestures_selectScrollFlingAndOpenTappedPath() throws Exception {
    WorkspaceActivity ws = app.connect("gestures");
    view = ws.terminalView;
    // a bash-like prompt names the project directory the build runs in
    String source = IntStream.rangeClosed(1, 40).mapToObj(i -> "line " + i).collect(Collectors.joining("\n"));
    app.server.file("proj/src/Main.kt", source);
    // exec replaces the login shell with an interactive sh whose prompt holds the project
    // directory, so tapped relative paths can be resolved against it.
    view.sendText("cd proj; PS1='tester@box:~/proj$ ' exec sh -i\r");
    Workspaces.await("the prompt", () -> Workspaces.text(view.getEmulator()).contains("tester@box:~/proj$"));
    // seq fills the scrollback so there are older lines to scroll and fling through.
    view.sendText("seq 1 300; echo 'alpha beta-gamma delta'; echo 'error at src/Main.kt:12:4 here'\r");
    Workspaces.await("the output", () -> Workspaces.text(view.getEmulator()).contains("error at src/Main.kt:12:4 here"));
    // The absolute row of the error line, taken before scrolling, for the tap at the end.
    int last = row("error at");

    // scroll: a finger moving down shows older lines
    int liveTop = Integer.parseInt(topLine().trim());
    float y = view.getHeight() / 2f;
    // Ten character heights over 400 ms (40 ms a step) is a slow drag: it scrolls at least ten
    // rows and the top number drops by at least ten.
    swipe(y, y + 10 * view.getCharHeight(), 400);
    assertTrue(view.getScrollOffset() >= 10);
    assertTrue(Integer.parseInt(topLine().trim()) <= liveTop - 10);
    // fling: a fast swipe keeps moving through the scrollback after the finger lifts
    swipe(y, y + 10 * view.getCharHeight(), 20);
    int lifted = view.getScrollOffset();
    frames(120, () -> view.getScrollOffset() > lifted);
    assertTrue(view.getScrollOffset() > lifted);
    // typing jumps back to the live screen and ends the fling, which moves it no more
    assertFalse(view.getScroller().isFinished());
    view.sendText(" ");
    // Ten frames with no early stop give a running fling the chance to move the offset again.
    frames(10, () -> false);
    assertEquals(0, view.getScrollOffset());

    // long press on a word selects it; a tap clears the selection
    int row = row("alpha beta-gamma delta");
    // Column 9 lies inside "beta-gamma"; holding past the long-press timeout starts a selection.
    press(row, 9, ViewConfiguration.getLongPressTimeout() + 100);
    assertTrue(view.getSelecting());
    // The row is in selectionStartX, and Y holds columns: 6 to 16, the ten characters of
    // "beta-gamma" with the end one past the last, so the hyphen is inside the word.
    assertEquals(row, view.getSelectionStartX());
    assertEquals(6, view.getSelectionStartY());
    assertEquals(16, view.getSelectionEndY());
    // while selecting, a swipe does not scroll
    swipe(y, y + 10 * view.getCharHeight(), 400);
    assertEquals(0, view.getScrollOffset());
    // A press with no hold is a tap and clears the selection.
    press(row, 0, 0);
    assertFalse(view.getSelecting());

    // a tap on a path opens the file of that project in the editor at its line and column
    press(last, 12, 0);
    Workspaces.await("the file in the editor", () -> ws.editorPanel.getVisibility() == View.VISIBLE
        && ws.editorPanel.editor.getText().toString().equals(source));
    Workspaces.await("the jump to 12:4", () -> ws.editorPanel.editor.getCursor().getLeftLine() == 11
        && ws.editorPanel.editor.getCursor().getLeftColumn() == 3);
    // under the same absolute path as the file tree gives it, so both open one tab
    assertEquals(app.server.home.toRealPath() + "/proj/src/Main.kt", ws.getEditorViewModel().openFiles.getValue().get(0).path);
  }

  /** Runs up to that many of the frames Android would draw (each one calls computeScroll), until done. */
  private void frames(int count, java.util.function.BooleanSupplier done) {
    // Stops as soon as done holds, otherwise after count frames of 16 ms each.
    for (int frame = 0; frame < count && !done.getAsBoolean(); frame++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
      view.computeScroll();
    }
  }

  /** The absolute row (scrollback first) of the last line starting with the text. */
  private int row(String start) {
    // The scrollback rows plus the visible rows; scanning from the bottom up makes the last
    // matching line win.
    int rows = view.computeMaxScroll(view.getEmulator()) + view.getRows();
    for (int r = rows; r >= 0; r--) if (view.lineText(r).startsWith(start)) return r;
    throw new AssertionError("no line " + start);
  }

  private String topLine() {
    // Reads the line of the cell just below the top padding, the first visible row.
    return view.lineText(view.cellAt(0, view.getPaddingTop() + 1).getFirst());
  }

  /** A finger put on the cell, held for the given time, then lifted. */
  private void press(int row, int col, long holdMs) {
    // Converts the cell to view coordinates and presses there, holding for holdMs.
    float[] p = Workspaces.cellPoint(view, row, col);
    Screens.press(view, p[0], p[1], holdMs);
  }

  /** A vertical swipe from y0 to y1 taking the given time, in ten steps. */
  private void swipe(float y0, float y1, long ms) {
    long start = SystemClock.uptimeMillis();
    float x = view.getWidth() / 2f;
    // Every event carries the same down time, so the view sees one gesture.
    view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y0, 0));
    for (int i = 1; i <= 10; i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms / 10));
      // Move i is at y0 + (y1 − y0)·i/10, so the tenth move reaches y1, with ms/10 of clock
      // between moves.
      view.dispatchTouchEvent(MotionEvent.obtain(start, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / 10, 0));
    }
    view.dispatchTouchEvent(MotionEvent.obtain(start, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y1, 0));
    // Runs whatever the gesture posted to the main looper before the caller checks the view.
    shadowOf(Looper.getMainLooper()).idle();
  }
}
