/*
 * Builds the connections list in code: a header with a title and an Add button, an empty-state
 * line, and a scrolling column that update rebuilds from each profile list. The three callbacks
 * are nullable and invoked with ?., so an unset one makes its button do nothing. Edit passes the
 * profile id, and row taps go to ActionClickListener kind 6.
 */
package app.workspace

import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import app.model.ConnectionProfile
import app.ui.actions.ActionClickListener
import com.sytator.ui.workspace.WorkspaceActivity

/**
 * The connections tab inside the workspace: the saved profiles, each opening a new session when
 * tapped and its form through Edit, and a button that adds a profile.
 */
class ConnectionListView(activity: WorkspaceActivity) : LinearLayout(activity), ProfileListListener {
    var onConnect: ((String) -> Any?)? = null
    var onAddNew: (() -> Any?)? = null
    var onEdit: ((String) -> Any?)? = null

    /**
     * Density is read once; pad multiplies by it and truncates, so 16 dp at density 2.75 gives 44
     * px.
     */
    private val density = resources.displayMetrics.density
    private val rows = LinearLayout(activity)
    private val emptyText = TextView(activity)

    init {
        orientation = VERTICAL
        val header = LinearLayout(activity)
        header.gravity = Gravity.CENTER_VERTICAL
        header.setPadding(pad(16), pad(8), pad(8), pad(8))
        val title = TextView(activity)
        title.text = "Connections"
        title.textSize = 18f
        // Width 0 with weight 1 lets the title take all the space left beside the Add button.
        header.addView(title, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        val add = Button(activity)
        add.text = "Add"
        add.setOnClickListener { onAddNew?.invoke() }
        header.addView(add)
        addView(header)

        emptyText.text = "No saved connections"
        emptyText.setPadding(pad(16), pad(16), pad(16), pad(16))
        addView(emptyText)

        rows.orientation = VERTICAL
        val scroll = ScrollView(activity)
        scroll.addView(rows)
        // Height 0 with weight 1 gives the scroll area whatever height the header and empty text
        // leave.
        addView(scroll, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
    }

    private fun pad(dp: Int) = (dp * density).toInt()

    /** Shows the given profiles, replacing the rows shown before. */
    override fun update(items: List<*>) {
        // Every call clears and recreates all rows, so the list always matches the latest items
        // and no row view is reused.
        rows.removeAllViews()
        emptyText.visibility = if (items.isEmpty()) VISIBLE else GONE
        for (item in items) {
            // Every item must be a ConnectionProfile; anything else throws ClassCastException and
            // leaves the rebuild half done.
            val profile = item as ConnectionProfile
            val row = LinearLayout(context)
            row.gravity = Gravity.CENTER_VERTICAL
            row.setPadding(pad(16), pad(8), pad(8), pad(8))
            val label = TextView(context)
            label.text = profile.name + "\n" + profile.username + "@" + profile.host + ":" + profile.port
            row.addView(label, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
            val edit = Button(context)
            edit.text = "Edit"
            edit.setOnClickListener { onEdit?.invoke(profile.id) }
            row.addView(edit)
            row.setOnClickListener(ActionClickListener(this, 6, profile))
            rows.addView(row, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        }
    }
}
