package app.model

/**
 * One remote file or directory in the file tree. Directories carry their loaded children (null
 * until first listed) and whether they are expanded; depth is set on the flattened, visible copy.
 */
data class FileTreeNode(
    @JvmField val name: String,
    @JvmField val path: String,
    @JvmField val isDirectory: Boolean,
    @JvmField val size: Long,
    @JvmField val modified: Long,
    @JvmField val isSymlink: Boolean,
    @JvmField val expanded: Boolean = false,
    @JvmField val isLoading: Boolean = false,
    @JvmField val children: List<FileTreeNode>? = null,
    @JvmField val depth: Int = 0
)
