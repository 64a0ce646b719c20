/*
 * Loads one directory for the file tree. It sets the loading flag, lists the path with retry,
 * passes the listing through merge to form the new entries, and publishes the visible rows. A
 * failure becomes a message naming the path, and finally clears the loading flag on every path.
 */
package app.editor2

import app.model.FileTreeNode

/**
 * Lists a directory and publishes its visible rows; by default the listing becomes the new tree
 * root, and a subclass says how it goes into the tree instead.
 */
open class LoadDirectoryTask(
    private val viewModel: FileTreeViewModel,
    private val path: String,
    private val merge: (List<FileTreeNode>) -> List<FileTreeNode> = { it }
) {
    suspend fun run() {
        viewModel.loadingFlow.value = true
        try {
            val nodes = viewModel.withSftpRetry { sftp -> sftp.listDir(path) }
            // The default merge returns the listing unchanged, so it replaces the whole tree.
            viewModel.entries = merge(nodes)
            viewModel.entriesFlow.value = viewModel.flattenVisible(0, viewModel.entries)
        } catch (e: Exception) {
            viewModel.errorFlow.value = "Failed to load $path: ${e.message}"
        } finally {
            viewModel.loadingFlow.value = false
        }
    }
}
