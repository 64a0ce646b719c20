/*
 * Shows a horizontally scrolling row whose first child is a fixed connections tab and whose other
 * children are session tabs that setSessions rebuilds wholesale. setConnected later repaints one
 * tab's dot in place by finding the tab through its sessionId tag. Session tabs and their close
 * buttons hand clicks to TabClickListener with 0 or 1. The connections tab calls onConnectionsTab.
 * The connections tab is created once in init and never removed, so every rebuild starts at index
 * 1.
 */
package com.sytator.ui.workspace

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import app.model.OpenSession
import app.workspace.TabClickListener
import com.sytator.R

/**
 * The row of session tabs above the terminal. The first tab opens the connections list; each
 * session tab shows a connected dot, its title with an unread mark, and a close button.
 */
class SessionTabBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    HorizontalScrollView(context, attrs) {

    @JvmField var onTabSelected: ((String) -> Any?)? = null
    @JvmField var onTabClosed: ((String) -> Any?)? = null
    /**
     * Invoked by the connections tab's click; while it is null the safe call makes that click do
     * nothing.
     */
    var onConnectionsTab: (() -> Any?)? = null

    private val density = resources.displayMetrics.density
    private val row = LinearLayout(context)
    private val connectionsTab = TextView(context)

    init {
        isHorizontalScrollBarEnabled = false
        addView(row, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))
        connectionsTab.text = "Connections"
        connectionsTab.gravity = Gravity.CENTER
        connectionsTab.setPadding(pad(12), 0, pad(12), 0)
        connectionsTab.setOnClickListener { onConnectionsTab?.invoke() }
        row.addView(connectionsTab, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT))
        setConnectionsTabActive(false)
    }

    /**
     * Converts dp to whole pixels by truncating; at density 2.75, pad(12) gives 33.
     */
    private fun pad(dp: Int) = (dp * density).toInt()

    fun setConnectionsTabActive(active: Boolean) {
        connectionsTab.setTypeface(null, if (active) Typeface.BOLD else Typeface.NORMAL)
        // Active uses the same translucent white as an active session tab; 0 is fully transparent.
        connectionsTab.setBackgroundColor(if (active) 0x33FFFFFF else 0)
    }

    /** Rebuilds the session tabs; the tab of [activeId] is highlighted. */
    fun setSessions(sessions: List<*>, activeId: String?) {
        // Removes every session tab but keeps index 0, the connections tab, so repeated calls
        // never duplicate tabs.
        while (row.childCount > 1) row.removeViewAt(1)
        for (item in sessions) {
            // Every element must be an OpenSession; any other element throws ClassCastException
            // and leaves the row partly rebuilt.
            val session = item as OpenSession
            val active = session.sessionId == activeId
            val tab = LinearLayout(context)
            // The tag is how setConnected later finds this tab by session id.
            tab.tag = session.sessionId
            tab.gravity = Gravity.CENTER_VERTICAL
            tab.setPadding(pad(10), 0, pad(4), 0)
            tab.setBackgroundColor(if (active) 0x33FFFFFF else 0)
            tab.setOnClickListener(TabClickListener(this, session, 0))

            val dot = View(context)
            dot.background = GradientDrawable().apply { shape = GradientDrawable.OVAL }
            tab.addView(dot, LinearLayout.LayoutParams(pad(8), pad(8)))
            // The dot must stay the tab's first child, because setConnected repaints
            // getChildAt(0).
            paintDot(dot, session.connected.value)

            val label = TextView(context)
            // An active tab never shows the unread mark, even when its session has unread output.
            val unread = !active && session.hasUnread
            label.text = if (unread) session.title.value + " •" else session.title.value
            // Bold wins over italic: an active session with live output still shows bold.
            label.setTypeface(null, when {
                active -> Typeface.BOLD
                session.outputActive.value -> Typeface.ITALIC
                else -> Typeface.NORMAL
            })
            label.setPadding(pad(6), 0, pad(6), 0)
            tab.addView(label)

            val close = TextView(context)
            close.text = "×"
            close.setPadding(pad(6), 0, pad(6), 0)
            close.setOnClickListener(TabClickListener(this, session, 1))
            tab.addView(close)

            row.addView(tab, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT))
        }
    }

    /** Updates the connected dot of one tab. */
    fun setConnected(sessionId: String, connected: Boolean) {
        // A session id with no tab, for example before setSessions ran, is ignored.
        val tab = row.findViewWithTag<LinearLayout>(sessionId) ?: return
        paintDot(tab.getChildAt(0), connected)
    }

    private fun paintDot(dot: View, connected: Boolean) {
        // Relies on the background being the GradientDrawable set in setSessions; each dot has its
        // own drawable, so colouring one leaves the others alone.
        val color = context.getColor(if (connected) R.color.status_connected else R.color.status_disconnected)
        (dot.background as GradientDrawable).setColor(color)
    }
}
