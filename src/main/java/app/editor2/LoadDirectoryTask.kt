package app.editor2

/** Lists a directory as the new tree root and publishes its visible rows. */
class LoadDirectoryTask(
    private val viewModel: FileTreeViewModel,
    private val path: String
) {
    suspend fun run() {
        viewModel.loadingFlow.value = true
        try {
            val nodes = viewModel.withSftpRetry { sftp -> sftp.listDir(path) }
            viewModel.entries = nodes
            viewModel.entriesFlow.value = viewModel.flattenVisible(0, nodes)
        } catch (e: Exception) {
            viewModel.errorFlow.value = "Failed to load $path: ${e.message}"
        } finally {
            viewModel.loadingFlow.value = false
        }
    }
}
