/*
 * Turns a UTF-8 byte stream into terminal screen state held in a ScreenBuffer. write decodes bytes
 * under the lock and feeds each char to processChar, which dispatches on the persistent
 * ParserState. Plain characters are written as cells with the current SGR attributes. CSI
 * sequences collect parameters until a final character, then move the cursor, erase, edit lines
 * and characters, set the scroll region, or switch modes. OSC strings go to the title and
 * working-directory listeners. After a write, one refresh task is posted to the main thread unless
 * synchronized output is on or a refresh is already pending; resize reflows the screen under the
 * same lock.
 */
package terminal;

import android.os.Handler;
import android.os.Looper;

import app.event.EventListener;
import app.ssh.UiCallback;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

/**
 * VT100/xterm 终端模拟器
 * 解析转义序列，将字节流转换为屏幕状态
 */
public final class TerminalEmulator {

    /**
     * Every edit goes through this buffer or straight through its lines list, whose indices are
     * treated as screen rows.
     */
    public final ScreenBuffer screen;
    /**
     * Held by write and resize for the whole parse or reflow; write posts its refresh only after
     * releasing it.
     */
    public final ReentrantLock lock = new ReentrantLock();

    /**
     * Kept between write calls, so an escape sequence split across two chunks resumes where it
     * stopped.
     */
    public ParserState state = ParserState.GROUND;

    // ==========================================
    // 光标状态
    // ==========================================
    public int cursorRow = 0;
    /**
     * Stays within 0..columns-1; the position just past the last column is represented by
     * wrapPending instead.
     */
    public int cursorCol = 0;
    public boolean cursorVisible = true;
    /**
     * Set only when a printable char lands in the last column with autoWrap on. CR, BS, TAB, the
     * CSI cursor moves and restoreCursor clear it.
     */
    public boolean wrapPending = false;  // 自动换行标志

    // ==========================================
    // 当前 SGR 属性
    // ==========================================

    public int foregroundColor = 7;

    /**
     * 当前背景色
     */
    public int backgroundColor = 0;

    /**
     * 前景 RGB
     */
    public int foregroundRgb = -1;

    /**
     * 背景 RGB
     */
    public int backgroundRgb = -1;

    /**
     * Applied to each printed cell; resetAttributes and SGR 0 turn all five off.
     */
    public boolean bold, italic, underline, inverse, faint;


    // ==========================================
    // 保存的光标状态（DECSC/DECRC）
    // ==========================================
    public int savedCursorRow, savedCursorCol;
    /**
     * Defaults match the default palette indices, so restoring before any save yields default
     * colours.
     */
    public int savedForeground = 7, savedBackground;
    /**
     * saveCursor keeps only these three flags; faint, inverse and the RGB values are not saved.
     */
    public boolean savedBold, savedItalic, savedUnderline;


    // ==========================================
    // 滚动区域
    // ==========================================
    public int scrollTop = 0;
    /**
     * Inclusive bottom row of the scroll region; DECSTBM only accepts regions where scrollTop <
     * scrollBottom.
     */
    public int scrollBottom;

    // ==========================================
    // 备用屏幕模式保存
    // ==========================================
    public int savedScrollTop, savedScrollBottom;
    /**
     * Main-screen values, written on entering the alternate screen and put back on leaving it.
     */
    public boolean savedOriginMode;
    public boolean savedAutoWrap = true;

    /**
     * In this class it only decides whether DECSTBM homes the cursor to scrollTop or to row 0.
     */
    public boolean originMode;

    /**
     * 自动换行模式
     */
    public boolean autoWrap = true;

    // ==========================================
    // 转义序列参数
    // ==========================================
    public final StringBuilder csiBuffer = new StringBuilder();
    /**
     * Collects OSC text between ESC ] and BEL or ESC \; handleEscape empties it at the start of
     * each OSC.
     */
    public final StringBuilder oscBuffer = new StringBuilder();

    // ==========================================
    // 模式标志
    // ==========================================
    public boolean bracketedPaste;
    /**
     * Set and cleared by private mode 1 and cleared by RIS; nothing in this class reads it.
     */
    public boolean applicationCursorKeys;
    /**
     * While true, write posts no refresh; switching mode 2026 off posts one.
     */
    public boolean synchronizedUpdate;

    // ==========================================
    // 标签/目录定义（OSC callbacks）
    // ==========================================
    public UiCallback titleListener;
    /**
     * Receives the OSC 7 argument only when it ends up as an absolute path starting with '/'.
     */
    public Function1<String, Unit> workingDirectoryListener;
    // 备用屏切换（DECSET 47 / 1047 / 1049）回调
    public UiCallback alternateScreenListener;

    // ==========================================
    // 输出回调
    // ==========================================
    public kotlin.jvm.functions.Function0<Unit> outputListener;

    /**
     * 终端事件监听器
     */
    public EventListener eventListener;

    // ==========================================
    // 画面刷新
    // ==========================================
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Stops a second refresh task from being posted while one is marked pending.
     */
    public boolean refreshScheduled;

    /**
     * The scroll region starts as the whole screen, rows 0..rows-1.
     */
    public TerminalEmulator(int columns, int rows) {
        this.screen = new ScreenBuffer(columns, rows, 10000);
        this.scrollBottom = rows - 1;
    }

    // ==========================================
    // 主输入方法：解码字节后逐字符处理
    // ==========================================
    public void write(int length, byte[] data) {
        lock.lock();
        try {
            // Appends the new bytes after any tail compacted there by the previous call, then
            // flips for reading. put throws BufferOverflowException if length exceeds the free
            // space left after that tail.
            final ByteBuffer byteBuf = pendingBytes.put(data, 0, length).flip();
            final CharBuffer charBuf = charBuffer;
            charBuf.clear();
            // endOfInput is false, so a multi-byte sequence cut off at the end stays in byteBuf
            // instead of becoming a replacement char. If charBuf fills first, the undecoded bytes
            // also stay for the next call.
            decoder.decode(byteBuf, charBuf, false);
            charBuf.flip();
            // Absolute get leaves the buffer position alone; charBuf is cleared again at the next
            // call.
            final int len = charBuf.remaining();
            for (int i = 0; i < len; i++) {
                processChar(charBuf.get(i));
            }
            // The unread tail is kept for the next call.
            byteBuf.compact();
        } finally {
            lock.unlock();
        }
        // Runs after the lock is released. Consecutive writes share one pending task; while
        // synchronized output is on, nothing is posted here.
        if (!synchronizedUpdate && !refreshScheduled) {
            refreshScheduled = true;
            mainHandler.post(new EmulatorTask(this, 1));
        }
    }

    // ==========================================
    // 逐字符处理
    // ==========================================

    public final CharsetDecoder decoder = kotlin.text.Charsets.UTF_8.newDecoder()
            .onMalformedInput(CodingErrorAction.REPLACE)
            .onUnmappableCharacter(CodingErrorAction.REPLACE);
    /**
     * Reused by every write call, which clears it before decoding.
     */
    public final CharBuffer charBuffer = CharBuffer.allocate(8192);
    // Bytes not yet decoded: a cut-off sequence from the previous call, then the new data.
    public final ByteBuffer pendingBytes = ByteBuffer.allocate(8192 + 16);

    public void processChar(char ch) {
        switch (state) {
            case GROUND -> handleGround(ch);
            case ESCAPE -> handleEscape(ch);
            case CSI -> handleCsi(ch);
            case OSC -> handleOsc(ch);
            case OSC_ESC -> handleOscEsc(ch);
            case DCS -> handleDcs(ch);
            case CHARSET -> handleCharset(ch);
        }
    }

    // ==========================================
    // GROUND 状态 — 处理普通字符和 C0 控制码
    // ==========================================

    private void handleGround(char ch) {
        // ESC starts a sequence; the following char is routed by handleEscape.
        if (ch == 0x1B) { state = ParserState.ESCAPE; return; }

        // LF / VT / FF：换行
        if (ch == 0x0A || ch == 0x0B || ch == 0x0C) {
            // Moves down only; the column is left as is, so a bare LF without CR keeps the current
            // column.
            lineFeed();
            return;
        }

        if (ch == 0x0D) { // CR
            cursorCol = 0;
            wrapPending = false;
            return;
        }

        if (ch == 0x08) { // BS
            if (cursorCol > 0) cursorCol--;
            wrapPending = false;
            return;
        }

        if (ch == 0x09) { // TAB — 跳到下一个 8 列对齐位置
            // Example: col 13 gives (1+1)*8 = 16; col 78 on an 80-column screen gives 80, clamped
            // to 79.
            cursorCol = Math.min((cursorCol / 8 + 1) * 8, screen.columns - 1);
            wrapPending = false;
            return;
        }

        if (ch == 0x07) { // BEL
            // BEL posts a task with 0 instead of drawing anything.
            mainHandler.post(new EmulatorTask(this, 0));
            return;
        }

        if (ch == 0x0E || ch == 0x0F || ch == 0x00) {
            // SO(0x0E) / SI(0x0F) — 字符集切换，忽略
            // NUL(0x00) — 空字符，丢弃不渲染
            return;
        }
        // Any other C0 code is dropped without changing state.
        if (ch < 0x20) return; // 其他 C0 控制码忽略

        // 可打印字符（含 CJK）
        // pending wrap：上一个字符写到最后一列后，推迟到下一个字符到来时再换行
        if (wrapPending) {
            wrapPending = false;
            cursorCol = 0;
            lineFeed();
        }

        // 有 RGB 值时用 RGB，否则用色板索引
        int fg = foregroundRgb != -1 ? foregroundRgb : foregroundColor;
        int bg = backgroundRgb != -1 ? backgroundRgb : backgroundColor;


        // Each char fills exactly one cell and advances the cursor by one column.
        screen.writeCell(cursorRow, cursorCol, ch,
                fg, bg,
                bold, italic, underline, inverse, faint);

        // With autoWrap off, the cursor stays on the last column and each further char overwrites
        // that cell.
        if (cursorCol < screen.columns - 1) {
            cursorCol++;
        } else if (autoWrap) {
            // 光标在最后一列：不立即换行，设置 pending wrap
            wrapPending = true;
        }
    }

    // ==========================================
    // ESCAPE 状态
    // ==========================================

    private void handleEscape(char ch) {
        // Each branch either enters a new parsing state or performs a one-byte command and returns
        // to GROUND.
        switch (ch) {
            case '[' -> { state = ParserState.CSI; csiBuffer.setLength(0); }
            case ']' -> { state = ParserState.OSC; oscBuffer.setLength(0); }
            // DCS content is skipped in handleDcs until BEL or ESC.
            case 'P' -> state = ParserState.DCS;
            case 'D' -> { lineFeed(); state = ParserState.GROUND; }          // IND
            case 'M' -> { reverseLineFeed(); state = ParserState.GROUND; }   // RI
            // NEL is CR followed by lineFeed.
            case 'E' -> { cursorCol = 0; lineFeed(); state = ParserState.GROUND; }  // NEL
            case '7' -> { saveCursor(); state = ParserState.GROUND; }        // DECSC
            case '8' -> { restoreCursor(); state = ParserState.GROUND; }     // DECRC
            // Keypad mode changes are accepted and ignored.
            case '=', '>' -> state = ParserState.GROUND;                     // DECKPAM / DECKPNM
            // The designator byte that follows is swallowed by handleCharset.
            case '(', ')', '*', '+' -> state = ParserState.CHARSET;           // G0-G3 字符集指定
            case 'c' -> {                                                     // RIS (Full Reset)
                // 完全重置：光标 home、清屏、清除所有持久模式
                resetAttributes();
                cursorRow = 0; cursorCol = 0; cursorVisible = true;
                scrollTop = 0; scrollBottom = screen.rows - 1;
                originMode = false; autoWrap = true; bracketedPaste = false;
                applicationCursorKeys = false;
                wrapPending = false;
                // 清空所有行
                for (int i = 0; i < screen.lines.size(); i++) {
                    screen.clearRange(i);
                }
                state = ParserState.GROUND;
            }
            // Any other char, including the backslash of an ESC \ terminator, just returns to
            // GROUND.
            default -> state = ParserState.GROUND;
        }
    }

    // ==========================================
    // CHARSET 状态 — 跳过字符集指定的目标字节
    // ==========================================
    private void handleCharset(char ch) {
        // ESC ( / ESC ) 等后面跟一个字节（0/B/A 等）指定字符集，忽略
        state = ParserState.GROUND;
    }

    // ==========================================
    // DCS 状态 — 跳过设备控制字符串
    // ==========================================
    private void handleDcs(char ch) {
        // BEL 结束 DCS；ESC 转入 ESCAPE 状态（ESC \ 即 ST）
        if (ch == 0x07) {
            // BEL ends the DCS string.
            state = ParserState.GROUND;
            return;
        }
        // ESC \ ends it as well, because handleEscape sends '\\' to GROUND through its default
        // branch.
        if (ch == 0x1B) {
            state = ParserState.ESCAPE;
            return;
        }
        // 继续吞掉 DCS 内容字符
    }

    // ==========================================
    // CSI 状态 — 解析 ESC [ ...
    // ==========================================

    private void handleCsi(char ch) {
        // 收集参数和中间字符
        if ((ch >= '0' && ch <= '9') || ch == ';' || ch == '?' || ch == '>' || ch == '!' ||
            ch == ' ' || ch == '"' || ch == '\'') {
            // Digits, separators, prefixes and intermediates accumulate, so "ESC [ 1 ; 3 1 m"
            // leaves "1;31" in csiBuffer. Any other char, including a control char, is taken as
            // the final byte.
            csiBuffer.append(ch);
            return;
        }

        // 终结符
        String params = csiBuffer.toString();
        // Only a '?' prefix counts as private; applyModes ignores all modes that are not private.
        boolean isPrivate = params.startsWith("?");

        // Removes at most one '?', then one '>', then one '!' in that order, so ">4;1" parses as
        // [4, 1].
        int[] paramValues = parseParams(StringsKt.removePrefix(StringsKt.removePrefix(StringsKt.removePrefix(params, "?"), ">"), "!"));

        switch (ch) {
            // SGR with a '>' prefix is skipped, so it does not change the colours.
            case 'm' -> { if (!params.startsWith(">")) handleSgr(paramValues); } // '>' sets xterm's key modifier options
            case 'H', 'f' -> { // CUP - 光标定位
                // Parameters are 1-based and 0 or missing means 1: ESC[5;10H goes to row 4, col 9,
                // and ESC[H to 0,0. The result is clamped to the screen and does not depend on
                // originMode.
                int row = paramOrDefault(0, 1, paramValues) - 1;
                int col = paramOrDefault(1, 1, paramValues) - 1;
                row = Math.max(0, Math.min(row, screen.rows - 1));
                col = Math.max(0, Math.min(col, screen.columns - 1));
                cursorRow = row; cursorCol = col;
                wrapPending = false;
            }
            case 'A' -> { // CUU
                int n = paramOrDefault(0, 1, paramValues);
                // A cursor at or below scrollTop stops at scrollTop; a cursor above the region
                // stops at row 0. Example: scrollTop 5, row 8, ESC[10A gives row 5.
                cursorRow = Math.max(cursorRow - n, cursorRow < scrollTop ? 0 : scrollTop);
                wrapPending = false;
            }
            // Adding as long stops a huge count such as 2147483647 from overflowing before the
            // clamp.
            case 'B' -> { cursorRow = (int) Math.min((long) cursorRow + paramOrDefault(0, 1, paramValues), screen.rows - 1); wrapPending = false; } // CUD
            case 'C' -> { cursorCol = (int) Math.min((long) cursorCol + paramOrDefault(0, 1, paramValues), screen.columns - 1); wrapPending = false; } // CUF
            case 'D' -> { cursorCol = Math.max(cursorCol - paramOrDefault(0, 1, paramValues), 0); wrapPending = false; }                          // CUB
            case 'E' -> { cursorCol = 0; cursorRow = (int) Math.min((long) cursorRow + paramOrDefault(0, 1, paramValues), screen.rows - 1); wrapPending = false; } // CNL
            case 'F' -> { cursorCol = 0; cursorRow = Math.max(cursorRow - paramOrDefault(0, 1, paramValues), 0); wrapPending = false; }                   // CPL
            // 1-based column; ESC[G and ESC[0G both go to column 0.
            case 'G' -> { cursorCol = Math.max(0, Math.min(paramOrDefault(0, 1, paramValues) - 1, screen.columns - 1)); wrapPending = false; } // CHA
            case 'd' -> { cursorRow = Math.max(0, Math.min(paramOrDefault(0, 1, paramValues) - 1, screen.rows - 1)); wrapPending = false; }   // VPA
            case 'r' -> { // DECSTBM - 设置滚动区域
                // Missing values give the full screen. With 24 rows, ESC[5;20r sets top 4 and
                // bottom 19 and homes the cursor. A one-row or inverted region is ignored and
                // nothing changes.
                int top = Math.max(0, paramOrDefault(0, 1, paramValues) - 1);
                int bottom = Math.min(paramOrDefault(1, screen.rows, paramValues) - 1, screen.rows - 1);
                if (top < bottom) {
                    scrollTop = top;
                    scrollBottom = bottom;
                    cursorRow = originMode ? scrollTop : 0; cursorCol = 0;
                    wrapPending = false;
                }
            }
            case 'h' -> applyModes(paramValues, true, isPrivate);
            case 'l' -> applyModes(paramValues, false, isPrivate);
            case 'S' -> { // SU - 向上滚动 n 行
                // The count is capped at the region height, since more scrolls would only repeat
                // blank lines.
                int n = Math.min(paramOrDefault(0, 1, paramValues), Math.max(0, scrollBottom - scrollTop + 1));
                for (int i = 0; i < n; i++) screen.scrollUp(scrollTop, scrollBottom);
            }
            case 'T' -> { // SD - 向下滚动 n 行
                int n = Math.min(paramOrDefault(0, 1, paramValues), Math.max(0, scrollBottom - scrollTop + 1));
                for (int i = 0; i < n; i++) {
                    // Each pass drops the region's bottom line and inserts a blank one at
                    // scrollTop, shifting the region down one row.
                    if (scrollTop >= 0 && scrollBottom < screen.lines.size() && scrollTop < scrollBottom) {
                        screen.lines.remove(scrollBottom);
                        screen.lines.add(scrollTop, screen.createBlankLine());
                    }
                }
            }
            case 'J' -> { // ED
                // Mode 0 clears from the cursor to the end of the screen, mode 1 from the start to
                // the cursor. Modes 2 and 3 both clear every line; other values do nothing.
                int mode = paramOrDefault(0, 0, paramValues);
                switch (mode) {
                    case 0 -> { // 光标到末尾
                        screen.clearRange(cursorRow, cursorCol);
                        for (int i = cursorRow + 1; i < screen.rows; i++)
                            screen.clearRange(i);
                    }
                    case 1 -> { // 开头到光标
                        for (int i = 0; i < cursorRow; i++)
                            screen.clearRange(i);
                        screen.clearRange(cursorRow, 0, cursorCol + 1);
                    }
                    case 2, 3 -> { // 整屏
                        for (int i = 0; i < screen.lines.size(); i++)
                            screen.clearRange(i);
                    }
                }
            }
            case 'K' -> { // EL
                // Modes 0, 1 and 2 clear from the cursor to the line end, from the line start to
                // the cursor, and the whole line; other values do nothing.
                int mode = paramOrDefault(0, 0, paramValues);
                switch (mode) {
                    case 0 -> screen.clearRange(cursorRow, cursorCol);
                    case 1 -> screen.clearRange(cursorRow, 0, cursorCol + 1);
                    case 2 -> screen.clearRange(cursorRow);
                }
            }
            case 'X' -> { // ECH - Erase Characters
                // Blanks n cells from the cursor without moving it, using palette colours with all
                // attributes off. Example: col 75, n 10, 80 columns clears cols 75..79.
                int n = paramOrDefault(0, 1, paramValues);
                int end = (int) Math.min((long) cursorCol + n, screen.columns);
                for (int col = cursorCol; col < end; col++) {
                    int fg = foregroundColor;
                    int bg = backgroundColor;
                    screen.writeCell(cursorRow, col, ' ', fg, bg, false, false, false, false, false);
                }
            }
            case 'L' -> { // IL - 插入行
                // Lines are inserted at the cursor row, and lines pushed past the region bottom
                // are dropped. Example: row 3, end 23, ESC[100L gives n = 21. A cursor below
                // scrollBottom makes n 0.
                int row = cursorRow, n = paramOrDefault(0, 1, paramValues), end = Math.min(scrollBottom, screen.lines.size() - 1);
                n = Math.min(n, Math.max(0, end - row + 1));
                for (int i = 0; i < n; i++) {
                    if (row <= end) {
                        screen.lines.remove(end);
                        screen.lines.add(row, screen.createBlankLine());
                    }
                }
            }
            case 'M' -> { // DL - 删除行
                // Mirror of IL: the line at the cursor row is removed and a blank one is added at
                // the region bottom, n times.
                int row = cursorRow, n = paramOrDefault(0, 1, paramValues), end = Math.min(scrollBottom, screen.lines.size() - 1);
                n = Math.min(n, Math.max(0, end - row + 1));
                for (int i = 0; i < n; i++) {
                    if (row <= end) {
                        screen.lines.remove(row);
                        screen.lines.add(end, screen.createBlankLine());
                    }
                }
            }
            case '@' -> { // ICH - 插入字符
                // Example with 10 columns, col 2, n 3: copying runs from the right,
                // line[9]=line[6] down to line[5]=line[2], so no source cell is overwritten before
                // it is read; cols 2..4 are then cleared.
                int row = cursorRow, col = cursorCol, n = Math.min(paramOrDefault(0, 1, paramValues), Math.max(0, screen.columns - cursorCol));
                if (row >= 0 && row < screen.lines.size()) {
                    screen.markLineDirty(row);
                    Cell[] line = screen.lines.get(row);
                    int last = screen.columns - 1;
                    for (int i = last; i >= col + n; i--) {
                        if (i - n >= 0) line[i].copyFrom(line[i - n]);
                    }
                    for (int i = col; i < Math.min(col + n, screen.columns); i++) line[i].clear();
                }
            }
            case 'P' -> { // DCH - 删除字符
                // Copying runs from the left, so each source cell to the right is still unchanged
                // when it is read. The last n cells are cleared. Example: 10 columns, col 2, n 3
                // moves cols 5..9 to 2..6 and clears 7..9.
                int row = cursorRow, col = cursorCol, n = Math.min(paramOrDefault(0, 1, paramValues), Math.max(0, screen.columns - cursorCol));
                if (row >= 0 && row < screen.lines.size()) {
                    screen.markLineDirty(row);
                    Cell[] line = screen.lines.get(row);
                    for (int i = col; i < screen.columns; i++) {
                        if (i + n < screen.columns) line[i].copyFrom(line[i + n]);
                        else line[i].clear();
                    }
                }
            }
            // CSI s and u share the saved state of ESC 7 and ESC 8.
            case 's' -> saveCursor();
            case 'u' -> restoreCursor();
        }

        // Every final byte, known or not, ends the sequence.
        state = ParserState.GROUND;
    }

    /**
     * Zero counts as missing, matching the CSI rule that 0 means the default, so ESC[0A moves up
     * one row.
     */
    public static int paramOrDefault(int index, int defaultValue, int[] params) {
        if (index < params.length) {
            int v = params[index];
            if (v != 0) return v;
        }
        return defaultValue;
    }

    /**
     * 将色板索引 / RGB 值解析为实际颜色
     */
    public static int resolveColor(int colorIndex, int rgb, boolean bold, boolean foreground) {
        // RGB values are made opaque here, which also restores the 0xFE alpha used for stored
        // white.
        if (rgb != -1) return rgb | 0xFF000000;
        // The default foreground index maps to the theme colour. Index 0 maps to the default
        // background colour for foreground and background alike.
        if (foreground && colorIndex == 7) return ColorPalette.DEFAULT_FOREGROUND_COLOR;
        if (colorIndex == 0) return ColorPalette.DEFAULT_BACKGROUND_COLOR;
        int[] palette = ColorPalette.ANSI_COLORS;
        // 粗体时标准 8 色映射到亮色
        if (bold && colorIndex >= 0 && colorIndex < 8) return palette[colorIndex + 8];
        if (colorIndex < 16) return palette[colorIndex];
        // Indices 16..255 come from the lazily built 256-colour table; anything larger falls back
        // to palette[7].
        if (colorIndex < 256) return ((int[]) ColorPalette.COLORS_256.getValue())[colorIndex];
        return palette[7];
    }

    // ==========================================
    // OSC 状态 — 解析 ESC ] ...
    // ==========================================

    private void handleOsc(char ch) {
        // BEL is one of the two OSC terminators.
        if (ch == 0x07) { // BEL
            dispatchOsc();
            state = ParserState.GROUND;
            return;
        }
        if (ch == 0x1B) { // ESC (potential ESC \ terminator)
            // ESC may start the ST terminator; handleOscEsc decides.
            state = ParserState.OSC_ESC;
            return;
        }
        oscBuffer.append(ch);
    }

    private void handleOscEsc(char ch) {
        // Only ESC \ dispatches; any other char ends the sequence without dispatching.
        if (ch == '\\') { // ESC \ (ST)
            dispatchOsc();
            state = ParserState.GROUND;
        } else {
            // 不是 ST：放弃该 OSC 序列，当前字符被丢弃
            state = ParserState.GROUND;
        }
    }

    /**
     * 解析并分发 OSC 命令
     * 格式：<param>;<text>
     * 处理：0/2=标题, 7=工作目录，其余忽略
     */
    public void dispatchOsc() {
        // Example: "2;my title" gives param 2 and arg "my title". Text without a ';', a ';' at
        // index 0, or a non-numeric param is ignored.
        String oscString = oscBuffer.toString();
        int semicolon = oscString.indexOf(';');
        if (semicolon <= 0) return;

        String paramStr = oscString.substring(0, semicolon);
        Integer param = StringsKt.toIntOrNull(paramStr);
        if (param == null) return;

        String arg = oscString.substring(semicolon + 1);

        switch (param) {
            case 0: // 设置标题 + 图标名
            case 2: // 设置标题
                if (titleListener != null) titleListener.invoke(arg);
                break;
            case 7: // 设置工作目录（OSC 7）
                // 格式：file://hostname/path 或直接路径
                if (arg.startsWith("file://")) {
                    arg = StringsKt.removePrefix(arg, "file://");
                    // 跳过 hostname 部分，取路径
                    int pathStart = arg.indexOf('/');
                    if (pathStart >= 0) arg = arg.substring(pathStart);
                }
                if (arg.startsWith("/")) {
                    if (workingDirectoryListener != null) workingDirectoryListener.invoke(arg);
                }
                break;
            default:
                break;
        }
    }

    // ==========================================
    // SGR 属性处理
    // ==========================================

    private void handleSgr(int[] params) {
        // A bare ESC[m resets everything. ESC[;1m parses as [0, 1], which resets and then sets
        // bold.
        if (params.length == 0) { resetAttributes(); return; }
        for (int i = 0; i < params.length; i++) {
            int code = params[i];
            // Codes apply left to right, so "1;0" ends with everything reset. Unlisted codes such
            // as 5 are ignored.
            if (code == 0) resetAttributes();
            else if (code == 1) bold = true;
            else if (code == 2) faint = true;
            else if (code == 3) italic = true;
            else if (code == 4) underline = true;
            else if (code == 7) inverse = true;
            else if (code == 22) { bold = false; faint = false; }
            else if (code == 23) italic = false;
            else if (code == 24) underline = false;
            else if (code == 27) inverse = false;

            // 标准前景色 30-37
            else if (code >= 30 && code <= 37) { foregroundColor = code - 30; foregroundRgb = -1; }
            else if (code == 38) { i = parseExtendedColor(params, i, true); }
            else if (code == 39) { foregroundColor = 7; foregroundRgb = -1; }

            // 标准背景色 40-47
            else if (code >= 40 && code <= 47) { backgroundColor = code - 40; backgroundRgb = -1; }
            else if (code == 48) { i = parseExtendedColor(params, i, false); }
            else if (code == 49) { backgroundColor = 0; backgroundRgb = -1; }

            // 亮前景色 90-97
            else if (code >= 90 && code <= 97) { foregroundColor = code - 90 + 8; foregroundRgb = -1; }
            // 亮背景色 100-107
            else if (code >= 100 && code <= 107) { backgroundColor = code - 100 + 8; backgroundRgb = -1; }
        }
    }

    /**
     * Returns the index of the last parameter consumed so the caller's i++ moves past it.
     * Examples: "38;5;196" from index 0 returns 2, "38;2;255;128;0" returns 4, "38;9" returns 1,
     * and a bare "38" returns 0.
     */
    public int parseExtendedColor(int[] params, int index, boolean isForeground) {
        if (index + 1 >= params.length) return index;
        int type = params[index + 1];
        if (type == 5 && index + 2 < params.length) {
            // 256色 — 只更新一路，另一路清除到 -1（表示使用 256 色板索引）
            int rgb = params[index + 2];
            // Indices of 16 and above are looked up in the 256-colour table by resolveColor.
            if (isForeground) { foregroundColor = rgb; foregroundRgb = -1; }
            else { backgroundColor = rgb; backgroundRgb = -1; }
            return index + 2;
        } else if (type == 2 && index + 4 < params.length) {
            // 24-bit 真彩 — 存 ARGB 值，色板索引恢复默认
            int r = params[index + 2], g = params[index + 3], b = params[index + 4];
            // Each component keeps only its low 8 bits, so a value of 300 becomes 44.
            int rgb = 0xFF000000 | ((r & 0xFF) << 16) | ((g & 0xFF) << 8) | (b & 0xFF);
            // White would equal the -1 "no RGB" marker, so it is kept with alpha 0xFE; resolveColor
            // makes every RGB value opaque again.
            if (rgb == -1) rgb = 0xFEFFFFFF;
            // The palette index goes back to its default so that a later code 39 or 49 leaves
            // nothing stale behind.
            if (isForeground) { foregroundRgb = rgb; foregroundColor = 7; }
            else { backgroundRgb = rgb; backgroundColor = 0; }
            return index + 4;
        }
        return index + 1;
    }

    /**
     * Shared by SGR 0, an empty SGR and RIS.
     */
    public void resetAttributes() {
        foregroundColor = 7;
        backgroundColor = 0;
        foregroundRgb = -1;
        backgroundRgb = -1;
        bold = italic = underline = inverse = faint = false;
    }

    /**
     * Wrap state, inverse, faint and RGB colours are not part of the saved state.
     */
    public void saveCursor() {
        savedCursorRow = cursorRow; savedCursorCol = cursorCol;
        savedForeground = foregroundColor; savedBackground = backgroundColor;
        savedBold = bold; savedItalic = italic; savedUnderline = underline;
    }

    public void restoreCursor() {
        // Clamps the saved position to the current size, since a resize may have shrunk the screen
        // after the save.
        cursorRow = Math.min(savedCursorRow, screen.rows - 1); cursorCol = Math.min(savedCursorCol, screen.columns - 1);
        foregroundColor = savedForeground; backgroundColor = savedBackground;
        bold = savedBold; italic = savedItalic; underline = savedUnderline;
        wrapPending = false;
    }

    // ==========================================
    // 换行处理（滚动屏幕）
    private void reverseLineFeed() {
        // At the region top, the region shifts down by removing its bottom line and inserting a
        // blank one at scrollTop, and the cursor stays put. Elsewhere the cursor moves up,
        // stopping at row 0.
        if (cursorRow == scrollTop) {
            // 滚动区域向下滚动一行
            if (scrollTop >= 0 && scrollBottom < screen.lines.size() && scrollTop < scrollBottom) {
                screen.lines.remove(scrollBottom);
                screen.lines.add(scrollTop, screen.createBlankLine());
            }
        } else if (cursorRow > 0) {
            cursorRow--;
        }
    }

    public void lineFeed() {
        // At the region bottom, the region scrolls up. Below the region, the cursor moves down to
        // the last row without scrolling, and at the last row it stays.
        if (cursorRow == scrollBottom) {
            screen.scrollUp(scrollTop, scrollBottom);
        } else if (cursorRow < screen.rows - 1) {
            cursorRow++;
        }
    }

    // ==========================================
    // 模式处理
    // ==========================================

    public void applyModes(int[] params, boolean set, boolean isPrivate) {
        // Each parameter is handled in turn, so ESC[?1049;2004h applies both modes.
        List<Integer> modes = new ArrayList<>();
        for (int p : params) modes.add(p);

        for (int mode : modes) {
            if (isPrivate) {
                switch (mode) {
                    case 1 -> applicationCursorKeys = set;
                    case 6 -> originMode = set;
                    case 7 -> autoWrap = set;
                    case 25 -> cursorVisible = set;
                    case 47, 1047, 1049 -> { // 备用屏幕
                        // Compared after the switch to detect an actual main/alternate change.
                        boolean prev = screen.alternate;
                        if (set) {
                            // Only 1049 saves and restores the cursor; with 47 and 1047 the cursor
                            // keeps its position across the switch.
                            if (mode == 1049) saveCursor();
                            savedScrollTop = scrollTop;
                            savedScrollBottom = scrollBottom;
                            savedOriginMode = originMode;
                            savedAutoWrap = autoWrap;
                            screen.enterAlternate();
                            scrollTop = 0;
                            scrollBottom = screen.rows - 1;
                        } else if (prev) { // a reset with no alternate screen on has nothing to restore
                            screen.exitAlternate();
                            if (mode == 1049) restoreCursor(); // 还原光标位置
                            scrollTop = savedScrollTop;
                            scrollBottom = savedScrollBottom;
                            originMode = savedOriginMode;
                            autoWrap = savedAutoWrap;
                        }
                        // 只在主/备切换瞬间真正触发；同态写入不扇出
                        if (screen.alternate != prev) {
                            if (alternateScreenListener != null) {
                                alternateScreenListener.invoke(set);
                            }
                        }
                    }
                    case 2004 -> bracketedPaste = set;
                    case 2026 -> { // 同步输出模式（TUI 帧原子更新）
                        // Ending the mode posts the refresh that write skipped, unless one is
                        // already pending.
                        synchronizedUpdate = set;
                        if (!set) {
                            // 同步结束，安排刷新一帧
                            if (!refreshScheduled) {
                                refreshScheduled = true;
                                mainHandler.post(new EmulatorTask(this, 1));
                            }
                        }
                    }
                }
            }
        }
    }

    private int[] parseParams(String str) {
        // Empty fields become 0: "1;;3" gives [1, 0, 3] and "5;" gives [5, 0]. Text that is not a
        // number, or too large for an int, also becomes 0.
        if (str.isEmpty()) return new int[0];
        // 保留空参数（含末尾的空参数），空参数按 0 处理
        String[] parts = str.split(";", -1);
        int[] result = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            Integer v = StringsKt.toIntOrNull(parts[i]);
            result[i] = (v != null) ? v : 0;
        }
        return result;
    }

    public void resize(int newCols, int newRows) {
        lock.lock();
        try {
            // 换行重排，按返回的行偏移校准光标行
            int shift = screen.reflow(newCols, newRows, cursorRow);
            // Example: cursorRow 30, shift 6, newRows 24 gives 24, which is clamped to 23.
            cursorRow = kotlin.ranges.RangesKt.coerceIn(cursorRow - shift, 0, newRows - 1);
            // A resize always resets the scroll region, and the one saved for the main screen, to the full new screen.
            scrollTop = savedScrollTop = 0;
            scrollBottom = savedScrollBottom = newRows - 1;
            // The column is clamped to the new width; the row was already adjusted above.
            cursorCol = Math.min(cursorCol, newCols - 1);
        } finally {
            lock.unlock();
        }
    }
}
