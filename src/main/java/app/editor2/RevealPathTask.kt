/*
 * Expands each directory on the way to a target path in the cached tree, listing over SFTP any
 * directory whose children were never loaded. It then publishes the flattened visible rows and
 * selects the target. The walk goes one name at a time from basePath and stops at the first name
 * that is missing or is not a directory.
 */
package app.editor2

import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

class RevealPathTask(
    private val basePath: String,
    private val names: List<String>,
    private val viewModel: FileTreeViewModel,
    private val selectPath: String
) : suspend (CoroutineScope) -> Unit {
    // The launch-block form: the continuation is supplied by the launch, not kept here.
    constructor(
        basePath: String,
        names: List<String>,
        viewModel: FileTreeViewModel,
        selectPath: String,
        completion: Continuation<*>?
    ) : this(basePath, names, viewModel, selectPath)

    override suspend fun invoke(scope: CoroutineScope) = run()

    suspend fun run() {
        var currentPath = basePath
        var nodePath: String? = null
        try {
            // The last name is the target itself, so only its ancestors are expanded; with base /r
            // and names a, b, c it visits /r/a, then /r/a/b.
            for (i in 0 until names.size - 1) {
                nodePath = "$currentPath/${names[i]}"
                val node = FileTreeViewModel.findEntry(viewModel.entries, nodePath) ?: break
                if (!node.isDirectory) break
                if (!node.expanded) {
                    if (node.children == null) {
                        val loaded = viewModel.withSftpRetry { sftp ->
                            sftp.listDir(nodePath!!)
                        }
                        viewModel.entries = FileTreeViewModel.updateEntry(
                            viewModel.entries, nodePath!!
                        ) { it.copy(expanded = true, children = loaded) }
                    } else {
                        viewModel.entries = FileTreeViewModel.updateEntry(
                            viewModel.entries, nodePath!!
                        ) { it.copy(expanded = true) }
                    }
                }
                currentPath = nodePath!!
            }
        } catch (e: Exception) {
            Log.e("FileTreeViewModel", "Failed to expand $nodePath for reveal", e)
        }
        // Reached even after a break or a caught failure, so the directories expanded so far are
        // still shown and the selection is still set.
        val flattened = viewModel.flattenVisible(0, viewModel.entries)
        viewModel.entriesFlow.value = flattened
        viewModel.selectedFlow.value = selectPath
    }
}
