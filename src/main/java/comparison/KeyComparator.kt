package comparison

/**
 * Orders items by the key the selector gives them. Kind 1 is the directory listing order.
 */
class KeyComparator(
    private val kind: Int,
    private val selector: (Any?) -> Comparable<*>?
) : Comparator<Any?> {
    override fun compare(a: Any?, b: Any?): Int = compareValues(selector(a), selector(b))
}
