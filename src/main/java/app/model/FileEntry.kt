package app.model

/**
 * One file open in the editor. Text files carry their content and the content last read from or
 * written to the server; images carry their bytes instead. The file is dirty while content and
 * originalContent differ. mimeType holds the language id ("image" for images).
 */
data class FileEntry(
    @JvmField val path: String,
    @JvmField val name: String,
    @JvmField val content: String?,
    @JvmField val originalContent: String?,
    @JvmField val mimeType: String,
    @JvmField val imageBytes: ByteArray? = null
) {
    @JvmField val savedContent: String? = originalContent
    val label: String get() = name
    val languageId: String get() = mimeType
    val modified: String get() = content ?: ""
    val original: String get() = originalContent ?: ""
    val bytes: ByteArray? get() = imageBytes
}
