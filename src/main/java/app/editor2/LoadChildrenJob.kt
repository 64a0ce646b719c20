/*
 * Loads a directory node's children on demand as a coroutine body. It lists the node's path over
 * SFTP with retry, writes the children into the node's entry marked expanded, and publishes the
 * flattened visible rows again. A failure leaves the tree as it was and shows a message naming the
 * node.
 */
package app.editor2

import app.model.FileTreeNode
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/** Lists a collapsed directory whose children were never loaded, then shows it expanded. */
class LoadChildrenJob(
    private val viewModel: FileTreeViewModel,
    private val node: FileTreeNode,
    completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val children = viewModel.withSftpRetry { sftp -> sftp.listDir(node.path) }
            // viewModel.entries is read after the listing returns, so the new children go into the
            // tree as it is at that moment.
            viewModel.entries = FileTreeViewModel.updateEntry(viewModel.entries, node.path) {
                it.copy(expanded = true, children = children)
            }
            viewModel.entriesFlow.value = viewModel.flattenVisible(0, viewModel.entries)
        } catch (e: Exception) {
            viewModel.errorFlow.value = "Failed to load ${node.name}: ${e.message}"
        }
    }
}
