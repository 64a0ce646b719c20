/*
 * Opens a remote file as a new editor tab. It stats the file and rejects it if too large;
 * otherwise it reads image bytes or UTF-8 text, appends the entry to files and selects it. isBusy
 * brackets the whole attempt, and any exception becomes errorMessage.
 */
package app.editor2

import android.util.Log
import app.model.FileEntry

suspend fun EditorViewModel.RemoteFileOpener(
    isImage: Boolean,
    path: String,
    name: String,
    spec: FileOpenSpec,
    targetLine: Int?,
    targetColumn: Int?
) {
    isBusy.value = true
    errorMessage.value = null
    try {
        val attrs = withSftp { RemoteAttributesFetcher(path) }
        // The limits are 10485760 bytes for images and 1048576 bytes for text.
        val maxSize = if (isImage) 10 * 1024 * 1024L else 1024 * 1024L

        if (attrs.size <= maxSize) {
            val entry: FileEntry = if (isImage) {
                val bytes = withSftp { RemoteBytesReader(path) }
                FileEntry(
                    path = path,
                    name = name,
                    content = null,
                    originalContent = null,
                    languageId = "image",
                    imageBytes = bytes
                )
            } else {
                val content = withSftp { RemoteTextReader(path) }
                FileEntry(
                    path = path,
                    name = name,
                    content = content,
                    originalContent = content,
                    languageId = spec.languageId
                )
            }
            val updatedFiles = files.value + entry
            files.value = updatedFiles
            // This is the index of the just-appended entry, so the new tab becomes selected.
            selectedIndex.value = updatedFiles.size - 1
            if (targetLine != null) {
                // The column defaults to 1 when only a line is given.
                cursor.value = targetLine to (targetColumn ?: 1)
            }
        } else {
            // Integer division shows whole KB, so a 2097152-byte text file reads "File too large
            // (2048KB). Max: 1024KB".
            errorMessage.value =
                "File too large (${attrs.size / 1024}KB). Max: ${maxSize / 1024}KB"
        }
    } catch (e: Exception) {
        Log.e("EditorViewModel", "Failed to open file: $path", e)
        errorMessage.value = "Failed to open file: ${e.message}"
    } finally {
        isBusy.value = false
    }
}
