package com.sytator.ui.terminal

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.media.AudioManager
import android.media.ToneGenerator
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.text.InputType
import android.util.AttributeSet
import android.util.TypedValue
import android.view.ActionMode
import android.view.GestureDetector
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.widget.Magnifier
import android.widget.OverScroller
import app.event.EventListener
import app.terminal.MagnifierHelper
import app.terminal.SpecialKey
import app.terminal.TerminalGestureListener
import app.terminal.TerminalInputConnection
import app.terminal.ViewHelper
import kotlin.concurrent.withLock
import terminal.Cell
import terminal.ColorPalette
import terminal.ScreenBuffer
import terminal.TerminalEmulator
import terminal.TerminalLink

/**
 * Draws a [TerminalEmulator]'s screen with its scroll-back, cursor and selection, and turns typing,
 * keys, paste and gestures into input for [onKeyInput]. Rows are counted from the oldest
 * scroll-back line; [scrollOffset] is how many rows the view is scrolled back from the live bottom.
 */
class TerminalView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs), EventListener {

    var emulator: TerminalEmulator? = null
        set(value) {
            if (field?.eventListener === this) field?.eventListener = null
            field = value
            value?.eventListener = this
            scrollOffset = 0
            clearSelection()
        }

    var onKeyInput: ((ByteArray) -> Unit)? = null
    var onPathTap: ((TerminalLink, String?) -> Unit)? = null
    /** Called after a key typed with [ctrlDown] or [altDown] on has gone out, so the toggles let go. */
    var onModifiersUsed: (() -> Unit)? = null
    var ctrlDown = false
    var altDown = false

    /** 0 off, 1 vibrate, 2 vibrate and chime (pref "bell_mode"). */
    var bellMode = 2

    var selecting = false
    var selectionStartX = 0
    var selectionStartY = 0
    var selectionEndX = 0
    var selectionEndY = 0

    val scroller = OverScroller(context)
    var scrollRemainder = 0f
    var scrollOffset = 0

    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        typeface = Typeface.MONOSPACE
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14f, resources.displayMetrics)
    }
    private val fillPaint = Paint()
    private val glyph = CharArray(1)
    private val charWidth: Float = textPaint.measureText("M").coerceAtLeast(1f)
    val charHeight: Float = textPaint.fontMetrics.let { Math.ceil((it.descent - it.ascent).toDouble()).toFloat() }.coerceAtLeast(textPaint.textSize)
    private val baseline = -textPaint.fontMetrics.ascent
    private val gestureDetector = GestureDetector(context, TerminalGestureListener(this))
    private var magnifier: Magnifier? = null
    private var selectionGesture = false
    private var actionMode: ActionMode? = null
    private var toneGenerator: ToneGenerator? = null

    init {
        isFocusable = true
        isFocusableInTouchMode = true
    }

    /** Columns that fit the view; 0 before layout. */
    val columns: Int
        get() = if (width <= 0) 0 else ((width - paddingLeft - paddingRight) / charWidth).toInt()

    /** Rows that fit the view; 0 before layout. */
    val rows: Int
        get() = if (height <= 0) 0 else ((height - paddingTop - paddingBottom) / charHeight).toInt()

    private fun historyCount(screen: ScreenBuffer) = if (screen.alternate) 0 else screen.history.size

    private fun shownRows(screen: ScreenBuffer) = if (rows > 0) rows else screen.rows

    private fun lineAt(screen: ScreenBuffer, row: Int): Array<Cell>? {
        val history = historyCount(screen)
        return when {
            row < 0 -> null
            row < history -> screen.history[row]
            row - history < screen.lines.size -> screen.lines[row - history]
            else -> null
        }
    }

    private fun topRow(emulator: TerminalEmulator): Int {
        val screen = emulator.screen
        return maxOf(0, historyCount(screen) + screen.lines.size - shownRows(screen) - scrollOffset)
    }

    fun computeMaxScroll(emulator: TerminalEmulator): Int = emulator.lock.withLock {
        val screen = emulator.screen
        historyCount(screen) + maxOf(0, screen.lines.size - shownRows(screen))
    }

    /** The (row, column) under a point, taking the scroll offset into account. */
    fun cellAt(x: Float, y: Float): Pair<Int, Int> {
        val emulator = emulator ?: return Pair(0, 0)
        return emulator.lock.withLock {
            val screen = emulator.screen
            val last = maxOf(0, historyCount(screen) + screen.lines.size - 1)
            val row = (topRow(emulator) + ((y - paddingTop) / charHeight).toInt()).coerceIn(0, last)
            val column = ((x - paddingLeft) / charWidth).toInt().coerceIn(0, maxOf(0, screen.columns - 1))
            Pair(row, column)
        }
    }

    /** The row's text, one char per column. */
    fun lineText(row: Int): String {
        val emulator = emulator ?: return ""
        return emulator.lock.withLock {
            val line = lineAt(emulator.screen, row) ?: return@withLock ""
            String(CharArray(line.size) { if (line[it].character == '\u0000') ' ' else line[it].character })
        }
    }

    fun charAt(row: Int, column: Int): Cell {
        val emulator = emulator ?: return Cell()
        return emulator.lock.withLock {
            lineAt(emulator.screen, row)?.getOrNull(column) ?: Cell()
        }
    }

    fun clearSelection() {
        selecting = false
        val mode = actionMode
        actionMode = null
        mode?.finish()
        invalidate()
    }

    private fun isSelected(row: Int, column: Int): Boolean {
        val a = selectionStartX.toLong() * 100000 + selectionStartY
        val b = selectionEndX.toLong() * 100000 + selectionEndY
        val p = row.toLong() * 100000 + column
        return p >= minOf(a, b) && p < maxOf(a, b)
    }

    private fun selectedText(): String {
        val startRow = minOf(selectionStartX, selectionEndX)
        val endRow = maxOf(selectionStartX, selectionEndX)
        return (startRow..endRow).joinToString("\n") { row ->
            val text = lineText(row)
            text.filterIndexed { column, _ -> isSelected(row, column) }.trimEnd()
        }
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawColor(ColorPalette.DEFAULT_BACKGROUND_COLOR)
        val emulator = emulator ?: return
        emulator.lock.withLock {
            val screen = emulator.screen
            scrollOffset = scrollOffset.coerceIn(0, computeMaxScroll(emulator))
            val top = topRow(emulator)
            val cursorRow = historyCount(screen) + emulator.cursorRow
            for (i in 0 until shownRows(screen)) {
                val row = top + i
                val line = lineAt(screen, row) ?: break
                val y = paddingTop + i * charHeight
                for (column in 0 until minOf(line.size, screen.columns)) {
                    val cell = line[column]
                    var fg = TerminalEmulator.resolveColor(cell.foreground, if (cell.foreground < 0) cell.foreground else -1, cell.bold, true)
                    var bg = TerminalEmulator.resolveColor(cell.background, if (cell.background < 0) cell.background else -1, false, false)
                    val cursor = emulator.cursorVisible && row == cursorRow && column == emulator.cursorCol
                    if (cell.inverse != cursor) {
                        val swap = fg
                        fg = bg
                        bg = swap
                    }
                    if (selecting && isSelected(row, column)) bg = 0xFF3A5F8F.toInt()
                    val x = paddingLeft + column * charWidth
                    if (bg != ColorPalette.DEFAULT_BACKGROUND_COLOR) {
                        fillPaint.color = bg
                        canvas.drawRect(x, y, x + charWidth, y + charHeight, fillPaint)
                    }
                    val ch = cell.character
                    if (ch != ' ' && ch != '\u0000') {
                        textPaint.color = fg
                        if (cell.faint) textPaint.alpha = 0x80
                        textPaint.isFakeBoldText = cell.bold
                        textPaint.textSkewX = if (cell.italic) -0.25f else 0f
                        glyph[0] = ch
                        canvas.drawText(glyph, 0, 1, x, y + baseline, textPaint)
                    }
                    if (cell.underline) {
                        fillPaint.color = fg
                        canvas.drawRect(x, y + charHeight - 2, x + charWidth, y + charHeight - 1, fillPaint)
                    }
                }
            }
        }
    }

    override fun computeScroll() {
        if (scroller.computeScrollOffset()) {
            val emulator = emulator ?: return
            scrollOffset = scroller.currY.coerceIn(0, computeMaxScroll(emulator))
            postInvalidateOnAnimation()
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> selectionGesture = !selecting
            MotionEvent.ACTION_MOVE -> if (selecting && selectionGesture) {
                // After a long press the detector sends no scrolls, so the drag extends the selection here.
                val cell = cellAt(event.x, event.y)
                selectionEndX = cell.first
                selectionEndY = cell.second + 1
                showMagnifier(event.x, event.y)
                invalidate()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (selecting && selectionGesture) {
                magnifier?.dismiss()
                showCopyAction()
            }
        }
        gestureDetector.onTouchEvent(event)
        return true
    }

    private fun showMagnifier(x: Float, y: Float) {
        if (Build.VERSION.SDK_INT < 28 || !isHardwareAccelerated) return
        val current = magnifier ?: (if (Build.VERSION.SDK_INT >= 29) {
            ViewHelper.applyMagnifierOffset(ViewHelper.createMagnifierBuilder(this), -(2 * charHeight).toInt()).build()
        } else {
            MagnifierHelper.createMagnifier(this)
        }).also { magnifier = it }
        current.show(x, y)
    }

    private fun showCopyAction() {
        actionMode?.finish()
        actionMode = startActionMode(object : ActionMode.Callback2() {
            override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
                menu.add(Menu.NONE, android.R.id.copy, Menu.NONE, android.R.string.copy)
                return true
            }

            override fun onPrepareActionMode(mode: ActionMode, menu: Menu) = false

            override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
                val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                clipboard.setPrimaryClip(ClipData.newPlainText("terminal", selectedText()))
                clearSelection()
                return true
            }

            override fun onDestroyActionMode(mode: ActionMode) {
                if (actionMode === mode) actionMode = null
            }

            override fun onGetContentRect(mode: ActionMode, view: View, outRect: Rect) {
                val emulator = emulator
                val row = minOf(selectionStartX, selectionEndX) - (if (emulator != null) topRow(emulator) else 0)
                val y = (paddingTop + row * charHeight).toInt()
                outRect.set(0, y, width, (y + charHeight).toInt())
            }
        }, ActionMode.TYPE_FLOATING)
    }

    override fun onCheckIsTextEditor() = true

    override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection {
        outAttrs.inputType = InputType.TYPE_NULL
        outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_FULLSCREEN
        return TerminalInputConnection(this)
    }

    private fun send(bytes: ByteArray) {
        scroller.forceFinished(true)
        scrollOffset = 0
        onKeyInput?.invoke(bytes)
    }

    fun sendText(text: String) {
        send(text.toByteArray(Charsets.UTF_8))
    }

    fun sendKey(key: SpecialKey) {
        val app = emulator?.applicationCursorKeys == true
        val sequence = when (key) {
            SpecialKey.TAB -> "\t"
            SpecialKey.ESCAPE -> "\u001b"
            SpecialKey.ENTER -> "\r"
            SpecialKey.BACKSPACE -> "\u007f"
            SpecialKey.UP -> if (app) "\u001bOA" else "\u001b[A"
            SpecialKey.DOWN -> if (app) "\u001bOB" else "\u001b[B"
            SpecialKey.RIGHT -> if (app) "\u001bOC" else "\u001b[C"
            SpecialKey.LEFT -> if (app) "\u001bOD" else "\u001b[D"
            SpecialKey.HOME -> "\u001b[H"
            SpecialKey.END -> "\u001b[F"
            SpecialKey.PAGE_UP -> "\u001b[5~"
            SpecialKey.PAGE_DOWN -> "\u001b[6~"
            SpecialKey.INSERT -> "\u001b[2~"
            SpecialKey.DELETE -> "\u001b[3~"
        }
        sendText(sequence)
    }

    fun paste() {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = clipboard.primaryClip ?: return
        if (clip.itemCount == 0) return
        val text = clip.getItemAt(0).coerceToText(context).toString().replace("\r\n", "\r").replace('\n', '\r')
        sendText(if (emulator?.bracketedPaste == true) "\u001b[200~$text\u001b[201~" else text)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        val key = when (keyCode) {
            KeyEvent.KEYCODE_DEL -> SpecialKey.BACKSPACE
            KeyEvent.KEYCODE_FORWARD_DEL -> SpecialKey.DELETE
            KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_NUMPAD_ENTER -> SpecialKey.ENTER
            KeyEvent.KEYCODE_TAB -> SpecialKey.TAB
            KeyEvent.KEYCODE_ESCAPE -> SpecialKey.ESCAPE
            KeyEvent.KEYCODE_DPAD_UP -> SpecialKey.UP
            KeyEvent.KEYCODE_DPAD_DOWN -> SpecialKey.DOWN
            KeyEvent.KEYCODE_DPAD_LEFT -> SpecialKey.LEFT
            KeyEvent.KEYCODE_DPAD_RIGHT -> SpecialKey.RIGHT
            KeyEvent.KEYCODE_MOVE_HOME -> SpecialKey.HOME
            KeyEvent.KEYCODE_MOVE_END -> SpecialKey.END
            KeyEvent.KEYCODE_PAGE_UP -> SpecialKey.PAGE_UP
            KeyEvent.KEYCODE_PAGE_DOWN -> SpecialKey.PAGE_DOWN
            KeyEvent.KEYCODE_INSERT -> SpecialKey.INSERT
            else -> null
        }
        if (key != null) {
            sendKey(key)
            return true
        }
        var code = event.getUnicodeChar(event.metaState and (KeyEvent.META_CTRL_MASK or KeyEvent.META_ALT_MASK).inv())
        if (code == 0) return super.onKeyDown(keyCode, event)
        if (event.isCtrlPressed || ctrlDown) {
            code = when (code) {
                in 'a'.code..'z'.code -> code - 'a'.code + 1
                in '@'.code..'_'.code -> code - '@'.code
                ' '.code -> 0
                '?'.code -> 0x7f
                else -> code
            }
        }
        val bytes = String(Character.toChars(code)).toByteArray(Charsets.UTF_8)
        send(if (event.isAltPressed || altDown) byteArrayOf(0x1b) + bytes else bytes)
        if (ctrlDown || altDown) onModifiersUsed?.invoke()
        return true
    }

    override fun onBell() {
        if (bellMode == 0) return
        val vibrator = context.getSystemService(Vibrator::class.java)
        if (Build.VERSION.SDK_INT >= 26) {
            vibrator?.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            @Suppress("DEPRECATION")
            vibrator?.vibrate(50)
        }
        if (bellMode == 2) {
            val tone = toneGenerator ?: ToneGenerator(AudioManager.STREAM_NOTIFICATION, 60).also { toneGenerator = it }
            tone.startTone(ToneGenerator.TONE_PROP_BEEP, 120)
        }
    }

    override fun onScreenUpdated() {
        invalidate()
    }

    companion object {
        /** A directory named on a line, such as a shell prompt `user@host:~/project$`: group 1. */
        val pathRegex = Regex("""[\w.-]+@[\w.-]+:((?:~|/)[^\s$#>]*)\s*[$#>]""")
    }
}
