/*
 * Maps a file name to an opening mode through two fixed tables; images are checked before
 * languages.
 */
package app.editor2

/**
 * How a file is opened, from its name: as an image, or as text with the language id its
 * extension names ("text" when none matches).
 */
class FileOpenSpec(val languageId: String, val isImage: Boolean) {
    companion object {
        private val IMAGE_EXTENSIONS = setOf("png", "jpg", "jpeg", "gif", "bmp", "webp")
        private val LANGUAGES = mapOf(
            "java" to "java",
            "kt" to "kotlin", "kts" to "kotlin",
            "py" to "python",
            "js" to "javascript", "mjs" to "javascript", "cjs" to "javascript",
            "json" to "json",
            "sh" to "shell", "bash" to "shell", "zsh" to "shell",
        )

        fun forName(name: String): FileOpenSpec {
            // Only the text after the last dot counts, lowercased. "Main.KT" gives kotlin,
            // "archive.tar.gz" gives gz and therefore text, and a name with no dot gives an empty
            // extension and text.
            val ext = name.substringAfterLast('.', "").lowercase()
            // Images get the id "image" and skip the language table.
            if (ext in IMAGE_EXTENSIONS) return FileOpenSpec("image", true)
            return FileOpenSpec(LANGUAGES[ext] ?: "text", false)
        }
    }
}
