package app.editor.git

import app.git.GitService as DocumentModel
import com.sytator.ui.editor.EditorPanelView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadOutline(
    view: EditorPanelView,
    model: DocumentModel,
    text: String,
) {
    // Reuses the cached pendingKey when present. If no key resolves, the not-in-git log state is
    // shown on the main thread instead.
    val key = view.pendingKey ?: model.resolveKey(text) ?: run {
        withContext(Dispatchers.Main, NotGitLogCoroutine(view, null) as suspend CoroutineScope.() -> Unit)
        return
    }
    view.pendingKey = key
    val entries = model.getHistory(key, 50)

    // The history entries are shown on the main thread.
    withContext(Dispatchers.Main, ShowLogCoroutine(entries, view, null) as suspend CoroutineScope.() -> Unit)
}
