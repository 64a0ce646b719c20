/*
 * Routes one click to an action chosen by index, with target and parameter typed loosely and cast
 * in each branch, so a value of the wrong type for its index throws ClassCastException. Several
 * branches forward the parameter to a callback on the target; others copy a crash log, tap a
 * keyboard toolbar button, or run a workspace action from a snackbar.
 */
package app.ui.actions

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import app.editor.git.CommitAdapter
import app.filetree.FileTreeState
import app.git.CommitInfo
import app.model.ConnectionProfile
import app.model.FileTreeNode
import app.workspace.ConnectionListView
import app.workspace.WorkspaceActionListener
import com.google.android.material.snackbar.Snackbar
import com.sytator.ui.crash.CrashViewerActivity
import com.sytator.ui.terminal.KeyboardToolbarView

class ActionClickListener(
    val target: Any?,
    val index: Int,
    val parameter: Any?
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (index) {
            0 -> {
                (target as ConnectionProfileAdapter).onProfileClick.invoke(parameter as ConnectionProfile)
            }

            1 -> {
                val activity = target as CrashViewerActivity
                val clipboard =
                    activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

                val textToCopy = parameter as String
                // The clip carries the crash log as plain text under a fixed label, and a short
                // toast confirms the copy.
                val clip = ClipData.newPlainText("SytaTor Crash Log", textToCopy)
                clipboard.setPrimaryClip(clip)

                Toast.makeText(activity, "Copied to clipboard", Toast.LENGTH_SHORT).show()
            }

            2 -> {
                (target as CommitAdapter).onCommitClick.invoke(parameter as CommitInfo)
            }

            3 -> {
                (target as FileTreeState).onNodeClick.invoke(parameter as FileTreeNode)
            }

            4 -> {
                val view = target as ImageView
                val toolbar = parameter as KeyboardToolbarView

                view.performHapticFeedback(android.view.HapticFeedbackConstants.KEYBOARD_TAP)
                // onButtonClick is optional; when it is null only the haptic tap happens.
                toolbar.onButtonClick?.invoke()
            }

            5 -> {
                val sheet = target as Snackbar
                val listener = parameter as WorkspaceActionListener
                // The listener runs with the clicked view before the snackbar is dismissed.
                listener.onClick(v)
                sheet.dismiss()
            }

            else -> {
                val listView = target as ConnectionListView

                // Only the profile's id reaches onConnect, and nothing happens if onConnect is
                // null.
                listView.onConnect?.invoke((parameter as ConnectionProfile).id)
            }
        }
    }
}
