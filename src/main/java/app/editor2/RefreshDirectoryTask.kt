package app.editor2

/** Lists one directory below the root again and puts the listing in as its children. */
class RefreshDirectoryTask(
    private val viewModel: FileTreeViewModel,
    private val path: String
) {
    suspend fun run() {
        viewModel.loadingFlow.value = true
        try {
            val nodes = viewModel.withSftpRetry { sftp -> sftp.listDir(path) }
            viewModel.entries = FileTreeViewModel.updateEntry(viewModel.entries, path) {
                it.copy(children = FileTreeViewModel.mergeWithExisting(nodes, it.children ?: emptyList()))
            }
            viewModel.entriesFlow.value = viewModel.flattenVisible(0, viewModel.entries)
        } catch (e: Exception) {
            viewModel.errorFlow.value = "Failed to load $path: ${e.message}"
        } finally {
            viewModel.loadingFlow.value = false
        }
    }
}
