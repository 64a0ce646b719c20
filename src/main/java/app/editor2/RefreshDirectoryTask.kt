/*
 * Reloads one directory in place. mergeWithExisting combines the new listing with the children
 * already loaded, and a directory whose children were never loaded counts as having none.
 */
package app.editor2

/** Lists one directory below the root again and puts the listing in as its children. */
class RefreshDirectoryTask(viewModel: FileTreeViewModel, path: String) :
    LoadDirectoryTask(viewModel, path, { nodes ->
        FileTreeViewModel.updateEntry(viewModel.entries, path) {
            it.copy(children = FileTreeViewModel.mergeWithExisting(nodes, it.children ?: emptyList()))
        }
    })
