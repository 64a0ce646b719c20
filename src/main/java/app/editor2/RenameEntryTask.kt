/*
 * Renames one entry on the server within its parent directory, then reloads that parent, or the
 * root "/" when the parent part is empty; any failure becomes an error message.
 */
package app.editor2

import app.model.FileTreeNode

class RenameEntryTask(
    private val entry: FileTreeNode,
    private val newName: String,
    private val viewModel: FileTreeViewModel
) {
    suspend fun run() {
        val parentPath = entry.path.substringBeforeLast("/")
        try {
            val newPath = "$parentPath/$newName"
            viewModel.withSftpRetry { sftp ->
                sftp.rename(entry.path, newPath)
            }
            FileTreeViewModel.loadPath(viewModel, parentPath.ifEmpty { "/" })
        } catch (e: Exception) {
            viewModel.errorFlow.value = "Failed to rename ${entry.name}: ${e.message}"
        }
    }
}
