package com.sytator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.View;
import app.model.OpenSession;
import app.ssh.UiCallback;
import app.terminal.SpecialKey;
import com.sytator.testing.Screens;
import com.sytator.testing.Workspaces;
import com.sytator.ui.terminal.TerminalView;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import kotlin.Unit;
import kotlinx.coroutines.flow.StateFlowKt;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import terminal.Cell;
import terminal.ColorPalette;
import terminal.TerminalEmulator;
import terminal.TerminalShell;

/** The rules the terminal jobs (8-10, 12) rest on: escape sequences, colours, UTF-8, wrap/resize, key sequences, path links. */
@RunWith(RobolectricTestRunner.class)
public class TerminalEmulatorTest {

  @Test
  public void escapeSequences_moveTheCursorAndErase() {
    TerminalEmulator em = new TerminalEmulator(10, 5);
    feed(em, "\u001b[2;3H");
    assertCursor(em, 1, 2);
    feed(em, "\u001b[10A");
    assertCursor(em, 0, 2);
    feed(em, "\u001b[99B\u001b[99C");
    assertCursor(em, 4, 9);
    feed(em, "\u001b[3D");
    assertCursor(em, 4, 6);
    feed(em, "\u001b[G\u001b[3d");
    assertCursor(em, 2, 0);
    feed(em, "\u001b[0A");
    assertCursor(em, 1, 0);

    feed(em, "\u001b[H0123456789\r\nabcdefghij\r\nABCDEFGHIJ");
    feed(em, "\u001b[1;4H\u001b[K");
    assertEquals("012", row(em, 0));
    feed(em, "\u001b[2;3H\u001b[1K");
    assertEquals("   defghij", row(em, 1));
    feed(em, "\u001b[3;2H\u001b[2@");
    assertEquals("A  BCDEFGH", row(em, 2));
    feed(em, "\u001b[2P");
    assertEquals("ABCDEFGH", row(em, 2));
    feed(em, "\u001b[2X");
    assertEquals("A  DEFGH", row(em, 2));
    feed(em, "\u001b[2;1H\u001b[J");
    assertEquals("012", row(em, 0));
    assertEquals("", row(em, 1));
    assertEquals("", row(em, 2));
    feed(em, "\tx\u001b[2J");
    assertEquals("", row(em, 0));
    assertCursor(em, 1, 9);
    // xterm's key modifier options (as vim sends them) are no SGR
    feed(em, "\u001b[>4;1m");
    assertFalse(em.underline);
  }

  @Test
  public void sgrColours_drawnAsTheyWereAskedFor() {
    TerminalEmulator em = new TerminalEmulator(10, 3);
    // backgrounds: 24-bit white, 256-colour red, 24-bit orange, bright red, then reset
    feed(em, "\u001b[?25l\u001b[48;2;255;255;255m \u001b[48;5;196m \u001b[48;2;255;128;0m \u001b[101m \u001b[0m \r\n");
    // foregrounds shown through inverse: 24-bit white, the default, bold red (bright), 256-colour blue; 39 resets
    feed(em, "\u001b[7;38;2;255;255;255m \u001b[0;7m \u001b[1;31m \u001b[0;7;38;5;21m \u001b[39m ");
    TerminalView view = layout(new TerminalView(RuntimeEnvironment.getApplication()), em);
    // what the view fills behind each cell (the rest shows the default background)
    Map<String, Integer> fills = new HashMap<>();
    view.draw(new Canvas() {
      @Override public void drawRect(float left, float top, float right, float bottom, Paint paint) {
        kotlin.Pair<Integer, Integer> cell = view.cellAt(left + 0.1f, top + 0.1f);
        fills.put(cell.getFirst() + "," + cell.getSecond(), paint.getColor());
      }
    });
    int[] expected = {0xFFFFFFFF, 0xFFFF0000, 0xFFFF8000, ColorPalette.ANSI_COLORS[9], ColorPalette.DEFAULT_BACKGROUND_COLOR,
        0xFFFFFFFF, ColorPalette.DEFAULT_FOREGROUND_COLOR, ColorPalette.ANSI_COLORS[9], 0xFF0000FF, ColorPalette.DEFAULT_FOREGROUND_COLOR};
    for (int i = 0; i < expected.length; i++) {
      int drawn = fills.getOrDefault(i / 5 + "," + i % 5, ColorPalette.DEFAULT_BACKGROUND_COLOR);
      assertEquals("cell " + i, Integer.toHexString(expected[i]), Integer.toHexString(drawn));
    }
  }

  @Test
  public void alternateScreen_keepsTheMainScreenAndItsScrollback() {
    TerminalEmulator em = new TerminalEmulator(10, 3);
    feed(em, "one\r\ntwo\r\nthree\r\nfour");
    assertEquals(1, em.screen.history.size());
    feed(em, "\u001b[?1049h");
    assertTrue(em.screen.alternate);
    assertEquals("", row(em, 0));
    feed(em, "\u001b[Hvim\r\n\n\n\n\n");
    assertEquals(1, em.screen.history.size());
    feed(em, "\u001b[?1049l");
    assertFalse(em.screen.alternate);
    assertEquals("two", row(em, 0));
    assertEquals("four", row(em, 2));
    assertCursor(em, 2, 4);

    // shrunk while a full-screen program runs: its exit puts the cursor back inside the screen
    feed(em, "\u001b[3;1H\u001b[?1049h");
    em.resize(10, 2);
    feed(em, "\u001b[?1049lx\r\nnext");
    assertCursor(em, 1, 4);
    assertEquals("next", row(em, 1));

    // a stray reset leaves the cursor and the scroll region alone
    TerminalEmulator fresh = new TerminalEmulator(10, 3);
    feed(fresh, "a\r\nb\u001b[?1049l\r\nc\r\nd");
    assertRows(fresh, "b", "c", "d");
  }

  @Test
  public void scrollRegion_scrollsOnlyItsRows() {
    TerminalEmulator em = new TerminalEmulator(5, 5);
    feed(em, "1\r\n2\r\n3\r\n4\r\n5");
    feed(em, "\u001b[2;4r");
    assertCursor(em, 0, 0);
    feed(em, "\u001b[4;1H\n");
    assertRows(em, "1", "3", "4", "", "5");
    assertEquals(0, em.screen.history.size());
    feed(em, "\u001b[2;1H\u001bM");
    assertRows(em, "1", "", "3", "4", "5");
    feed(em, "\u001b[r\u001b[5;1H\n");
    assertRows(em, "", "3", "4", "5", "");
    assertEquals("1", new String(chars(em.screen.history.get(0))).trim());
  }

  @Test
  public void osc_namesTheTabAndTheWorkingDirectory() {
    TerminalEmulator em = new TerminalEmulator(10, 3);
    OpenSession session = new OpenSession("s", "p", StateFlowKt.MutableStateFlow("host"),
        new TerminalShell(null, em, null), StateFlowKt.MutableStateFlow(true));
    em.titleListener = new UiCallback(0, session);
    List<String> dirs = new ArrayList<>();
    em.workingDirectoryListener = dir -> {
      dirs.add(dir);
      return Unit.INSTANCE;
    };
    feed(em, "\u001b]0;make: build\u0007");
    assertEquals("make: build", session.title.getValue());
    feed(em, "\u001b]2;vim a.kt\u001b\\");
    assertEquals("vim a.kt", session.title.getValue());
    feed(em, "\u001b]2no title\u0007\u001b]1;icon\u0007ok");
    assertEquals("vim a.kt", session.title.getValue());
    assertEquals("ok", row(em, 0));
    feed(em, "\u001b]7;file://box/home/me/src\u0007\u001b]7;relative\u0007");
    assertEquals(List.of("/home/me/src"), dirs);
  }

  @Test
  public void utf8_charactersSplitAcrossTwoReadsArriveWhole() {
    TerminalEmulator em = new TerminalEmulator(10, 3);
    byte[] text = "é€😀a".getBytes(StandardCharsets.UTF_8); // 2 + 3 + 4 + 1 bytes
    write(em, text, 0, 1);
    write(em, text, 1, 4);
    write(em, text, 4, 7);
    write(em, text, 7, 10);
    assertEquals("é€😀a", row(em, 0));
    assertFalse(row(em, 0).contains("\uFFFD"));
  }

  @Test
  public void wrapAndScrollback_alsoOnResize() {
    TerminalEmulator em = new TerminalEmulator(5, 3);
    feed(em, "abcdefg\r\nxy");
    assertRows(em, "abcde", "fg", "xy");
    // a line that fills the row exactly holds the wrap until the next character
    feed(em, "\r\n12345");
    assertCursor(em, 2, 4);
    feed(em, "\r\nz");
    assertRows(em, "xy", "12345", "z");
    assertEquals(2, em.screen.history.size());
    // fewer rows: lines above the cursor go to the scrollback and the cursor keeps its line
    em.resize(5, 2);
    assertRows(em, "12345", "z");
    assertCursor(em, 1, 1);
    assertEquals("xy", new String(chars(em.screen.history.get(2))).trim());
    // more rows and columns: the text stays, the new room is blank
    em.resize(8, 4);
    assertRows(em, "12345", "z", "", "");
    feed(em, "\u001b[4;1H123456789");
    assertRows(em, "z", "", "12345678", "9");
    // the scrollback keeps only its newest lines
    em.screen.maxScrollback = 2;
    feed(em, "\r\nq");
    assertEquals(2, em.screen.history.size());
    assertEquals("z", new String(chars(em.screen.history.get(1))).trim());
    // with auto-wrap off the last column is overwritten
    feed(em, "\u001b[?7l\rabcdefghij");
    assertEquals("abcdefgj", row(em, 3));
  }

  @Test
  public void keys_sendTheXtermSequences() {
    TerminalEmulator em = new TerminalEmulator(10, 3);
    TerminalView view = layout(new TerminalView(RuntimeEnvironment.getApplication()), em);
    ByteArrayOutputStream sent = new ByteArrayOutputStream();
    view.setOnKeyInput(bytes -> {
      sent.writeBytes(bytes);
      return Unit.INSTANCE;
    });
    String[] normal = {"\t", "\u001b", "\r", "\u001b[A", "\u001b[B", "\u001b[D", "\u001b[C", "\u001b[H", "\u001b[F", "\u001b[5~",
        "\u001b[6~", "\u001b[3~", "\u001b[2~", "\u007f"};
    for (SpecialKey key : SpecialKey.values()) {
      sent.reset();
      view.sendKey(key);
      assertEquals(key.name(), normal[key.ordinal()], sent.toString(StandardCharsets.UTF_8));
    }
    // application cursor keys (DECCKM, as vim and less set them)
    feed(em, "\u001b[?1h");
    sent.reset();
    for (SpecialKey key : new SpecialKey[] {SpecialKey.UP, SpecialKey.DOWN, SpecialKey.RIGHT, SpecialKey.LEFT, SpecialKey.HOME}) view.sendKey(key);
    assertEquals("\u001bOA\u001bOB\u001bOC\u001bOD\u001b[H", sent.toString(StandardCharsets.UTF_8));
    // hardware or IME key events: Ctrl, Alt and the Ctrl toggle
    sent.reset();
    key(view, KeyEvent.KEYCODE_C, KeyEvent.META_CTRL_ON);
    key(view, KeyEvent.KEYCODE_X, KeyEvent.META_ALT_ON);
    key(view, KeyEvent.KEYCODE_DEL, 0);
    key(view, KeyEvent.KEYCODE_ENTER, 0);
    view.setCtrlDown(true);
    key(view, KeyEvent.KEYCODE_LEFT_BRACKET, 0);
    key(view, KeyEvent.KEYCODE_D, KeyEvent.META_SHIFT_ON);
    assertArrayEquals(new byte[] {3, 27, 'x', 127, '\r', 27, 4}, sent.toByteArray());
  }

  @Test
  public void pathLinks_openOnlyRealPathsWhereTapped() {
    TerminalEmulator em = new TerminalEmulator(60, 4);
    feed(em, "me@box:~/proj$ make\r\ne: src/A.kt:12:5 bad; see /etc/app.conf\r\nhttps://x.io/b.kt README notes.TXT ../c.py:7");
    TerminalView view = layout(new TerminalView(RuntimeEnvironment.getApplication()), em);
    List<String> opened = new ArrayList<>();
    view.setOnPathTap((link, dir) -> {
      opened.add(link.getPath() + "|" + link.getLine() + "|" + link.getColumn() + "|" + dir);
      return Unit.INSTANCE;
    });
    int[][] taps = {{1, 3}, {1, 15}, {1, 16}, {1, 31}, {2, 14}, {2, 19}, {2, 27}, {2, 37}, {2, 44}};
    for (int[] tap : taps) tap(view, tap[0], tap[1]);
    assertEquals(List.of("src/A.kt|12|5|~/proj", "src/A.kt|12|5|~/proj", "/etc/app.conf|null|null|~/proj",
        "notes.TXT|null|null|~/proj", "../c.py|7|null|~/proj"), opened);
  }

  // ---- helpers ----

  private static void feed(TerminalEmulator em, String s) {
    byte[] b = s.getBytes(StandardCharsets.UTF_8);
    em.write(b.length, b);
  }

  private static void write(TerminalEmulator em, byte[] b, int from, int to) {
    byte[] part = java.util.Arrays.copyOfRange(b, from, to);
    em.write(part.length, part);
  }

  private static char[] chars(Cell[] line) {
    char[] out = new char[line.length];
    for (int i = 0; i < line.length; i++) out[i] = line[i].character;
    return out;
  }

  private static String row(TerminalEmulator em, int r) {
    return new String(chars(em.screen.lines.get(r))).replaceAll("[ \u0000]+$", "");
  }

  private static void assertRows(TerminalEmulator em, String... rows) {
    List<String> actual = new ArrayList<>();
    for (int r = 0; r < em.screen.lines.size(); r++) actual.add(row(em, r));
    assertEquals(List.of(rows), actual);
  }

  private static void assertCursor(TerminalEmulator em, int row, int col) {
    assertEquals("cursor", row + "," + col, em.cursorRow + "," + em.cursorCol);
  }

  private static TerminalView layout(TerminalView view, TerminalEmulator em) {
    view.setEmulator(em);
    view.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
    view.layout(0, 0, 800, 300);
    return view;
  }

  private static void tap(TerminalView view, int row, int col) {
    float[] p = Workspaces.cellPoint(view, row, col);
    Screens.press(view, p[0], p[1], 0);
  }

  private static void key(TerminalView view, int code, int meta) {
    view.onKeyDown(code, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, code, 0, meta));
  }
}
