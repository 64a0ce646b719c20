package app.editor.git

import app.git.GitService
import com.sytator.ui.editor.EditorPanelView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadOutline(
    view: EditorPanelView,
    git: GitService,
    path: String,
) {
    // Reuses the cached gitRoot when present. If no root resolves, the not-in-git log state is
    // shown on the main thread instead.
    val root = view.gitRoot ?: git.resolveRoot(path) ?: run {
        withContext(Dispatchers.Main, NotGitLogCoroutine(view, null) as suspend CoroutineScope.() -> Unit)
        return
    }
    view.gitRoot = root
    val entries = git.getHistory(root, 50)

    // The history entries are shown on the main thread.
    withContext(Dispatchers.Main, ShowLogCoroutine(entries, view, null) as suspend CoroutineScope.() -> Unit)
}
