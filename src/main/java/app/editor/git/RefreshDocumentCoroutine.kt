package app.editor.git

import app.git.GitService
import com.sytator.ui.editor.EditorPanelView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun refreshDocument(
    view: EditorPanelView,
    git: GitService,
    path: String,
) {
    // Reuses the cached gitRoot when present. If no root resolves, the not-in-git state is shown
    // on the main thread instead.
    val root = view.gitRoot ?: git.resolveRoot(path) ?: run {
        withContext(Dispatchers.Main, NotGitDiffCoroutine(view, null) as suspend CoroutineScope.() -> Unit)
        return
    }
    view.gitRoot = root
    val diffText = git.getDiffText(root, path)

    // The diff text is shown on the main thread.
    withContext(Dispatchers.Main, ShowDiffCoroutine(diffText, view, null) as suspend CoroutineScope.() -> Unit)
}
