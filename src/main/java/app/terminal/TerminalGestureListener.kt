/*
 * Turns touch gestures on a TerminalView into terminal actions: a tap clears a selection, opens
 * the file path under the finger or brings up the soft keyboard; a long press selects a word;
 * drags and flings scroll. The listener keeps no state of its own. It reads and writes the view's
 * selection fields, scroll offset, leftover scroll pixels and scroller. Path taps, word selection
 * and scrolling need the view's emulator, and without it a tap only shows the keyboard.
 */
package app.terminal

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.inputmethod.InputMethodManager
import com.sytator.ui.terminal.TerminalView
import terminal.TerminalLink
import terminal.TerminalPaths

class TerminalGestureListener(private val terminal: TerminalView) : GestureDetector.SimpleOnGestureListener() {
    override fun onSingleTapUp(e: MotionEvent): Boolean {
        val view = terminal
        // While a selection is active, a tap only clears it and is consumed, so it never opens a
        // link or shows the keyboard.
        if (view.selecting) {
            view.clearSelection()
            return true
        }

        if (view.onPathTap != null) {
            val link = if (view.emulator != null) {
                val cell = view.cellAt(e.x, e.y)
                val tappedLine = cell.first
                val tappedColumn = cell.second
                val line = view.lineText(tappedLine)
                TerminalPaths.PATH_PATTERN.findAll(line).mapNotNull { match ->
                    val raw = match.groupValues[1]
                    // A match becomes a link only if its lowercased text after the last dot is in
                    // TerminalPaths.extensions.
                    val key = raw.substringAfterLast('.', "").lowercase()
                    if (key !in TerminalPaths.extensions) return@mapNotNull null
                    // Skip matches that are part of a URL ("scheme://host.ext")
                    val before = if (match.range.first >= 2) line.substring(match.range.first - 2, match.range.first) else ""
                    if (before.startsWith("//")) return@mapNotNull null
                    // start and end form a half-open column range, so a match over columns 4 to 9
                    // gives start 4 and end 10; the tap then takes the first link whose range
                    // holds the tapped column.
                    TerminalLink(
                        path = raw,
                        line = match.groupValues[2].toIntOrNull(),
                        column = match.groupValues[3].toIntOrNull(),
                        start = match.range.first,
                        end = match.range.last + 1
                    )
                }.firstOrNull { tappedColumn in it.start until it.end }
            } else {
                null
            }
            if (link != null) {
                // Search upwards from the tapped row for the nearest line naming a path
                val contextPath = if (view.emulator != null) {
                    // Only the row of the tap matters here, so the x coordinate is fixed at zero.
                    val clickedLine = view.cellAt(0f, e.y).first
                    var found: String? = null
                    // Walks from the tapped row up to row 0; group 1 of the first row that matches
                    // becomes the context path, or null if no row matches.
                    for (row in clickedLine downTo 0) {
                        val line = view.lineText(row)
                        val match = TerminalView.pathRegex.find(line)
                        if (match != null) {
                            found = match.groupValues[1]
                            break
                        }
                    }
                    found
                } else {
                    null
                }
                view.onPathTap?.invoke(link, contextPath)
                return true
            }
        }

        // A tap that neither cleared a selection nor hit a link focuses the terminal and asks the
        // input method to show the keyboard.
        view.requestFocus()
        val manager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
        return true
    }

    override fun onLongPress(e: MotionEvent) {
        val view = terminal
        if (view.emulator == null) return
        val cell = view.cellAt(e.x, e.y)
        val x = cell.first
        val y = cell.second
        view.selecting = true
        view.selectionStartX = x
        view.selectionStartY = y
        view.selectionEndX = x
        view.selectionEndY = y
        val emulator = view.emulator
        if (emulator != null) {
            // Grow the selection to the word around the pressed cell
            var sx = y
            var ex = y
            val width = emulator.screen.columns
            // Each scan stops at whitespace or a NUL cell; pressing column 5 in "ab cdef gh" gives
            // sx 3 and ex 6, and selectionEndY 7 makes the end exclusive.
            while (sx > 0) {
                val ch = view.charAt(x, sx - 1)
                if (ch.character.isWhitespace() || ch.character == '\u0000') break
                sx -= 1
            }
            while (ex < width - 1) {
                val ch = view.charAt(x, ex + 1)
                if (ch.character.isWhitespace() || ch.character == '\u0000') break
                ex += 1
            }
            view.selectionStartX = x
            view.selectionStartY = sx
            view.selectionEndX = x
            view.selectionEndY = ex + 1
        }
        view.invalidate()
    }

    override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        val view = terminal
        // Drags are ignored while selecting, so they leave the selection as it is.
        if (view.selecting) return false
        val emulator = view.emulator ?: return false
        // Stops any running fling so the drag takes over at once.
        view.scroller.forceFinished(true)
        // Pixels build up across calls: with charHeight 20, a remainder of 0 and distanceY -45,
        // the remainder becomes 45, two rows scroll and 5 pixels carry over.
        view.scrollRemainder -= distanceY
        val rows = (view.scrollRemainder / view.charHeight).toInt()
        if (rows != 0) {
            view.scrollRemainder -= rows * view.charHeight
            val maxScroll = view.computeMaxScroll(emulator)
            val newOffset = (view.scrollOffset + rows).coerceIn(0, maxScroll)
            val oldOffset = view.scrollOffset
            view.scrollOffset = newOffset
            // When the offset is clamped at an end and did not move, leftover pixels are dropped
            // so that reversing direction responds at once.
            if (newOffset == oldOffset && (newOffset == 0 || newOffset == maxScroll)) {
                view.scrollRemainder = 0f
            }
            view.postInvalidateOnAnimation()
        }
        return true
    }

    override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        val view = terminal
        if (view.selecting) return false
        val emulator = view.emulator ?: return false
        val maxScroll = view.computeMaxScroll(emulator)
        // The velocity is turned from pixels into rows per second, and the fling runs from the
        // current offset, limited to 0 through maxScroll.
        view.scroller.fling(0, view.scrollOffset, 0, (velocityY / view.charHeight).toInt(), 0, 0, 0, maxScroll)
        view.postInvalidateOnAnimation()
        return true
    }
}
