package app.editor.git

import app.git.GitService as DocumentModel
import com.sytator.ui.editor.EditorPanelView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadDocument(
    view: EditorPanelView,
    model: DocumentModel,
    text: String,
) {
    // A cached pendingKey skips resolveKey. With no key, sessionKey becomes an empty map and no
    // styling is applied.
    val key = view.pendingKey ?: model.resolveKey(text) ?: run {
        view.styleMap = emptyMap<Any, Any>()
        return
    }
    view.pendingKey = key
    val map = model.getLineChanges(key, text)

    // The line changes are applied to the view on the main thread.
    withContext(Dispatchers.Main, DiffStyleCoroutine(view, map, null) as suspend CoroutineScope.() -> Unit)
}
