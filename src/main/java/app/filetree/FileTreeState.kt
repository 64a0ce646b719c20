/*
 * Binds the flattened, visible file tree to a RecyclerView through ListAdapter, which diffs each
 * new list by path and rebinds only the rows whose node changed. The selected path is held on the
 * adapter and applied at bind time, and taps are routed through ActionClickListener with this
 * adapter and the row's node.
 */
package app.filetree

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.model.FileTreeNode
import app.ui.actions.ActionClickListener
import com.sytator.R

/**
 * The file tree's rows: one line per visible node, indented by depth, with the selected path
 * highlighted. A tap goes to onNodeClick, a long press to onNodeLongClick.
 */
class FileTreeState(
    val onNodeClick: (FileTreeNode) -> Any?,
    private val onNodeLongClick: (FileTreeNode) -> Unit
) : ListAdapter<FileTreeNode, FileTreeState.RowHolder>(NodeDiff) {

    /**
     * Read only in onBindViewHolder; rows already on screen keep their old highlight until they
     * are bound again.
     */
    @JvmField var selectedPath: String? = null

    class RowHolder(val label: TextView) : RecyclerView.ViewHolder(label)

    fun setNodes(nodes: List<FileTreeNode>) = submitList(nodes)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowHolder =
        RowHolder(LayoutInflater.from(parent.context).inflate(R.layout.file_tree_row, parent, false) as TextView)

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        val node = getItem(position)
        val label = holder.label
        /**
         * Collapsed directories get ▸ and expanded ones ▾, while files get two spaces so the names
         * line up.
         */
        val marker = if (!node.isDirectory) "  " else if (node.expanded) "▾ " else "▸ "
        label.text = marker + node.name + if (node.isDirectory) "/" else ""
        /**
         * The indent is 8 dp plus 16 dp per level, converted to pixels: depth 2 at density 2.0
         * gives (8 + 32) × 2 = 80.
         */
        val indent = ((8 + 16 * node.depth) * label.resources.displayMetrics.density).toInt()
        label.setPaddingRelative(indent, label.paddingTop, label.paddingEnd, label.paddingBottom)
        /**
         * Both branches set a colour because holders are reused; without the transparent case a
         * recycled row would keep the highlight.
         */
        label.setBackgroundColor(
            if (node.path == selectedPath) ContextCompat.getColor(label.context, R.color.file_tree_selected)
            else Color.TRANSPARENT
        )
        label.setOnClickListener(ActionClickListener(this, 3, node))
        label.setOnLongClickListener {
            onNodeLongClick(node)
            // Returning true consumes the long press, so no click follows it.
            true
        }
    }

    private object NodeDiff : DiffUtil.ItemCallback<FileTreeNode>() {
        /**
         * The same path means the same row; data class equality then detects changes such as
         * expanded or depth, and that row is rebound in place.
         */
        override fun areItemsTheSame(oldItem: FileTreeNode, newItem: FileTreeNode) = oldItem.path == newItem.path
        override fun areContentsTheSame(oldItem: FileTreeNode, newItem: FileTreeNode) = oldItem == newItem
    }
}
