package format

import app.model.FileTreeNode

/**
 * Formats one item of a list, picked by kind: 4 a changelog line as a bullet, 5 an error log
 * entry, 7 a tree node collapsed, 8 a tree node expanded.
 */
@Suppress("UNCHECKED_CAST")
class LineFormatter<T, R>(private val kind: Int) : (T) -> R {
    override fun invoke(item: T): R = when (kind) {
        4 -> "• $item"
        7 -> (item as FileTreeNode).copy(expanded = false)
        8 -> (item as FileTreeNode).copy(expanded = true)
        else -> item.toString()
    } as R
}
