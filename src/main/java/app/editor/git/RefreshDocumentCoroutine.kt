package app.editor.git

import app.git.GitService as DocumentModel
import com.sytator.ui.editor.EditorPanelView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun refreshDocument(
    view: EditorPanelView,
    model: DocumentModel,
    text: String,
) {
    // Reuses the cached pendingKey when present. If no key resolves, the not-in-git state is shown
    // on the main thread instead.
    val key = view.pendingKey ?: model.resolveKey(text) ?: run {
        withContext(Dispatchers.Main, NotGitDiffCoroutine(view, null) as suspend CoroutineScope.() -> Unit)
        return
    }
    view.pendingKey = key
    val diffText = model.getDiffText(key, text)

    // The diff text is shown on the main thread.
    withContext(Dispatchers.Main, ShowDiffCoroutine(diffText, view, null) as suspend CoroutineScope.() -> Unit)
}
