/*
 * Builds a vertical panel around an inflated list and progress view, with a FileTreeState that is
 * both the tree's state and the RecyclerView's adapter. The panel does no remote work itself:
 * directory changes and renames go to the FileTreeViewModel that is attached later through
 * viewModel. Both are ignored while no view model is attached.
 */
package com.sytator.ui.filetree

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.LinearLayout
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.editor2.FileTreeViewModel
import app.editor2.RenameEntryTask
import app.filetree.FileTreeState
import app.model.FileTreeNode
import app.ssh.UiCallback
import binding.FileTreePanelBinding
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.sytator.R
import kotlinx.coroutines.launch

/**
 * Side panel with the remote file tree. The workspace feeds it rows and the loading state; a tap
 * on a folder expands or collapses it, a tap on a file goes to onFileClick, and a long press
 * offers to rename the entry.
 */
class FileTreePanelView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs, 0) {

    @JvmField val binding: FileTreePanelBinding
    @JvmField val treeState: FileTreeState
    @JvmField var viewModel: FileTreeViewModel? = null
    @JvmField var onFileClick: ((String) -> Any?)? = null

    init {
        // The root is inflated without attaching so it can be added explicitly as this
        // LinearLayout's only child.
        val viewRoot = LayoutInflater.from(context).inflate(R.layout.file_tree_panel, this, false)
        addView(viewRoot)
        orientation = VERTICAL
        binding = FileTreePanelBinding(viewRoot.findViewById(R.id.file_tree_list), viewRoot.findViewById(R.id.file_tree_progress))
        // Any UiCallback kind other than 0-4 handles a tree row of this panel.
        treeState = FileTreeState(UiCallback(5, this)) { node -> showRenameDialog(node) }
        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        binding.recyclerView.adapter = treeState
    }

    /** Shows the directory as the tree root; the view model lists it unless it is already shown. */
    fun setCurrentPath(path: String) {
        // This does nothing until a view model is attached.
        viewModel?.setCurrentPath(path)
    }

    private fun showRenameDialog(node: FileTreeNode) {
        // No dialog is shown without a view model, since the rename task needs one.
        val vm = viewModel ?: return
        val input = EditText(context)
        input.setSingleLine()
        input.setText(node.name)
        MaterialAlertDialogBuilder(context)
            .setTitle("Rename ${node.name}")
            .setView(input)
            .setPositiveButton("Rename") { _, _ ->
                val newName = input.text.toString().trim()
                // Blank or unchanged names start no task. For example, "  notes.txt " on an entry
                // named notes.txt trims to the same name and is dropped.
                if (newName.isNotEmpty() && newName != node.name) {
                    // The rename is launched in the view model's scope, so it outlives the dialog
                    // and is tied to the view model rather than to this view.
                    vm.viewModelScope.launch { RenameEntryTask(node, newName, vm).run() }
                }
            }
            .setNegativeButton("Cancel", null)
            .show()
    }
}
