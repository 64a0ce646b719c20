/*
 * Places the split handle once, after the next layout pass. It turns window coordinates of the two
 * panes into margins measured from the anchor's padded origin. The handle's mode decides which
 * pane centres it uses and which edge or midpoint it falls back to.
 */
package app.workspace

import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import com.sytator.ui.workspace.SplitHandleView
import com.sytator.ui.workspace.WorkspaceActivity

class SplitHandleLayoutListener(
    private val anchor: View,
    private val handle: SplitHandleView,
    private val left: View,
    private val right: View,
    private val activity: WorkspaceActivity,
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        // The listener removes itself first, so it runs once; otherwise the margin change below
        // would cause another layout and run it again.
        anchor.viewTreeObserver.removeOnGlobalLayoutListener(this)
        val size = handle.layoutParams.width
        val lp = handle.layoutParams as FrameLayout.LayoutParams
        val ax = anchor.paddingLeft
        val ay = anchor.paddingTop
        val (anchorX, anchorY) = IntArray(2).also { anchor.getLocationInWindow(it) }
        val ox = anchorX + ax
        // ox and oy are the anchor's content origin in window coordinates, which every margin
        // below is measured against.
        val oy = anchorY + ay

        when (handle.mode) {
            SplitHandleView.Mode.DRAG -> {
                val leftX = IntArray(2).also { left.getLocationInWindow(it) }[0]
                val rightY = IntArray(2).also { right.getLocationInWindow(it) }[1]
                // Centres the handle on the left pane's horizontal midpoint: leftX 100, width 400,
                // ox 20 and size 48 give 100 + 200 - 20 - 24 = 256.
                lp.leftMargin = leftX + left.width / 2 - ox - size / 2
                lp.topMargin = rightY + right.height / 2 - oy - size / 2
            }
            SplitHandleView.Mode.COLLAPSE_LEFT -> {
                val leftX = IntArray(2).also { left.getLocationInWindow(it) }[0]
                lp.leftMargin = leftX + left.width / 2 - ox - size / 2
                // Centres the handle vertically within the anchor's height minus its top and
                // bottom padding.
                lp.topMargin = (anchor.height - anchor.paddingTop - anchor.paddingBottom) / 2 - size / 2
            }
            SplitHandleView.Mode.COLLAPSE_RIGHT -> {
                val y = IntArray(2).also { right.getLocationInWindow(it) }[1]
                // Keeps a fixed 16 dp inset from the content edge; at density 2.5 that is 40 px.
                lp.leftMargin = (16 * activity.resources.displayMetrics.density).toInt()
                lp.topMargin = y + right.height / 2 - oy - size / 2
            }
            SplitHandleView.Mode.RESTORE_LEFT -> {
                lp.leftMargin = (16 * activity.resources.displayMetrics.density).toInt()
                lp.topMargin = (anchor.height - anchor.paddingTop - anchor.paddingBottom) / 2 - size / 2
            }
        }
        // Assigning the params back is what applies the new margins.
        handle.layoutParams = lp
    }
}
