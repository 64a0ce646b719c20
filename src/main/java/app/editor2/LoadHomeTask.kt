/*
 * Asks the server for the session's home directory and hands it to setCurrentPath. Any failure,
 * including one inside setCurrentPath, leaves a message instead of crashing the coroutine.
 */
package app.editor2

import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/** Makes the session's home directory the tree root; a root already shown for it is kept. */
class LoadHomeTask(
    private val viewModel: FileTreeViewModel,
    completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val home = viewModel.withSftpRetry { sftp -> sftp.homeDir() }
            viewModel.setCurrentPath(home)
        } catch (e: Exception) {
            viewModel.errorFlow.value = "Failed to open home directory: ${e.message}"
        }
    }
}
