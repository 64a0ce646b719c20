package app.editor2

/** Lists the root again, keeping expanded directories and their loaded children. */
class RefreshRootTask(
    private val viewModel: FileTreeViewModel,
    private val path: String
) {
    suspend fun run() {
        viewModel.loadingFlow.value = true
        try {
            val nodes = viewModel.withSftpRetry { sftp -> sftp.listDir(path) }
            viewModel.entries = FileTreeViewModel.mergeWithExisting(nodes, viewModel.entries)
            viewModel.entriesFlow.value = viewModel.flattenVisible(0, viewModel.entries)
        } catch (e: Exception) {
            viewModel.errorFlow.value = "Failed to load $path: ${e.message}"
        } finally {
            viewModel.loadingFlow.value = false
        }
    }
}
