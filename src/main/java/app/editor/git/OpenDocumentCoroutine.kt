package app.editor.git

import app.git.CommitInfo
import app.git.GitService
import com.sytator.ui.editor.EditorPanelView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun openDocument(
    git: GitService,
    root: String,
    commit: CommitInfo,
    view: EditorPanelView,
) {
    // The text is read for the given root at this commit's id.
    val text = git.getTextAt(root, commit.id)

    // The view is updated on the main thread.
    withContext(Dispatchers.Main, DiffTextCoroutine(view, commit, text, null) as suspend CoroutineScope.() -> Unit)
}
