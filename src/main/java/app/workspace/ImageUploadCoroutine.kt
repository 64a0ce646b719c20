/*
 * Uploads a picked image and types its remote path into the terminal session. It reads the image
 * bytes through the content resolver, builds a file name from the current time and the MIME
 * subtype, and picks a target directory from the image_upload_mode preference. It then uploads
 * through the file tree model and, on success, sends the returned path to the session. The class
 * wraps the extension function as a suspend block taking a CoroutineScope, so it can be handed to
 * a launcher. Failures are logged and toasted, while cancellation propagates.
 */
package app.workspace

import android.net.Uri
import android.util.Log
import android.widget.Toast
import com.sytator.ui.workspace.WorkspaceActivity
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation
import kotlin.coroutines.cancellation.CancellationException

/** The launch-block form of the upload below, started by WorkspaceCallbacks with the picked Uri. */
class ImageUploadCoroutine(
    private val activity: WorkspaceActivity,
    private val uri: Uri,
    completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = activity.ImageUploadCoroutine(uri)
}

suspend fun WorkspaceActivity.ImageUploadCoroutine(uri: Uri) {
        try {
            // The result is null when the resolver returns no stream; use closes the stream even
            // if reading throws.
            val bytes = contentResolver.openInputStream(uri)?.use { it.readBytes() }
            // An unreadable or zero-byte image stops here with a toast, before any upload.
            if (bytes == null || bytes.isEmpty()) {
                Toast.makeText(this, "Failed to read image", Toast.LENGTH_SHORT).show()
                return
            }

            // Generate filename
            val ts = System.currentTimeMillis()
            val mimeType = contentResolver.getType(uri)
            // Only the part after the slash is matched, so "image/jpeg" gives "jpg"; a null type
            // or any unlisted subtype such as "bmp" falls back to "png".
            val ext = when (mimeType?.substringAfter("/")) {
                "png" -> "png"
                "jpeg" -> "jpg"
                "gif" -> "gif"
                "webp" -> "webp"
                else -> "png"
            }
            val fileName = "sytator-$ts.$ext"

            // Determine upload directory based on preference
            val uploadMode = preferencesHolder.preferences.getString("image_upload_mode", "tmp") ?: "tmp"
            // "project" mode targets an images folder under the home path, or /tmp when the home
            // path is empty. Any other value, including the default "tmp", targets /tmp.
            val uploadDir = if (uploadMode == "project") {
                val projectPath = fileTreeModel().homePath.value
                if (projectPath.isNotEmpty()) "$projectPath/images" else "/tmp"
            } else {
                "/tmp"
            }

            Toast.makeText(this, "Uploading image...", Toast.LENGTH_SHORT).show()

            val uploadedPath = fileTreeModel().uploadImage(uploadDir, fileName, bytes)
            // A null path ends quietly, with no success toast and nothing sent to the terminal.
            if (uploadedPath != null) {
                // Send the path to the terminal
                sessionViewModel().send(uploadedPath.toByteArray())
                Toast.makeText(this, "Image uploaded", Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            // Cancellation is rethrown so the catch-all does not swallow a cancelled upload as an
            // ordinary failure.
            if (e is CancellationException) throw e
            Log.e("WorkspaceActivity", "Image upload failed", e)
            Toast.makeText(this, "Upload failed: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }
