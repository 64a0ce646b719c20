package app.editor.git

import app.git.GitService
import com.sytator.ui.editor.EditorPanelView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadDocument(
    view: EditorPanelView,
    git: GitService,
    path: String,
) {
    // A cached gitRoot skips resolveRoot. With no root, lineChanges becomes an empty map and no
    // styling is applied.
    val root = view.gitRoot ?: git.resolveRoot(path) ?: run {
        view.lineChanges = emptyMap<Any, Any>()
        return
    }
    view.gitRoot = root
    val map = git.getLineChanges(root, path)

    // The line changes are applied to the view on the main thread.
    withContext(Dispatchers.Main, DiffStyleCoroutine(view, map, null) as suspend CoroutineScope.() -> Unit)
}
