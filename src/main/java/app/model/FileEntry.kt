/*
 * Describes an editor buffer; modified and original let diff views read both texts without null
 * checks, with a null content reading as empty.
 */
package app.model

/**
 * One file open in the editor. Text files carry their content and the content last read from or
 * written to the server; images carry their bytes instead. The file is dirty while content and
 * originalContent differ. languageId is "image" for images.
 */
data class FileEntry(
    @JvmField val path: String,
    @JvmField val name: String,
    @JvmField val content: String?,
    @JvmField val originalContent: String?,
    @JvmField val languageId: String,
    @JvmField val imageBytes: ByteArray? = null
) {
    val modified: String get() = content ?: ""
    val original: String get() = originalContent ?: ""
}
