package app.editor2

/** Lists the root again, keeping expanded directories and their loaded children. */
class RefreshRootTask(viewModel: FileTreeViewModel, path: String) :
    LoadDirectoryTask(viewModel, path, { nodes -> FileTreeViewModel.mergeWithExisting(nodes, viewModel.entries) })
