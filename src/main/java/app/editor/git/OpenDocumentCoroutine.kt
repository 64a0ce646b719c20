package app.editor.git

import app.git.CommitInfo
import app.git.GitService as DocumentModel
import com.sytator.ui.editor.EditorPanelView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun openDocument(
    model: DocumentModel,
    path: String,
    document: CommitInfo,
    view: EditorPanelView,
) {
    // The text is read for the given path at this commit's id.
    val text = model.getTextAt(path, document.id)

    // The view is updated on the main thread.
    withContext(Dispatchers.Main, DiffTextCoroutine(view, document, text, null) as suspend CoroutineScope.() -> Unit)
}
