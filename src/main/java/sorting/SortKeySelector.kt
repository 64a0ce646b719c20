package sorting

import app.model.FileTreeNode

/**
 * Sort key of a listed entry. Kind 1 (directory listings) puts folders before files, then orders
 * by name ignoring case.
 */
class SortKeySelector(private val kind: Int) : (Any?) -> Comparable<*>? {
    override fun invoke(item: Any?): Comparable<*>? {
        val node = item as FileTreeNode
        return (if (node.isDirectory) "0" else "1") + node.name.lowercase()
    }
}
