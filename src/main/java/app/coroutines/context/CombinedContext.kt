/*
 * Stores a coroutine context as a chain of nodes, each pairing a left context with one element,
 * ending in a single element on the far left. Lookups walk from the newest element leftward, while
 * fold and toString visit elements from the far left forward.
 */
package app.coroutines.context

import java.io.Serializable
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.CoroutineContext.*
import kotlin.coroutines.EmptyCoroutineContext

class CombinedContext(
    val left: CoroutineContext,
    val element: Element,
) : CoroutineContext, Serializable {

    /**
     * Checks each combined node's element inward; when none matches, left[key] reaches the
     * innermost element.
     */
    override fun <E : Element> get(key: Key<E>): E? = generateSequence(this) { it.left as? CombinedContext }
        .mapNotNull { it.element[key] }
        .firstOrNull() ?: left[key]

    override fun <R> fold(initial: R, operation: (R, Element) -> R): R = operation(left.fold(initial, operation), element)

    override fun minusKey(key: Key<*>): CoroutineContext {
        // A match on this node's element returns left alone.
        element[key]?.let { return left }
        val newLeft = left.minusKey(key)
        return when {
            newLeft === left -> this
            newLeft === EmptyCoroutineContext -> element
            else -> CombinedContext(newLeft, element)
        }
    }

    /**
     * Counts combined nodes plus the innermost element: CombinedContext(CombinedContext(A, B), C)
     * gives 2 + 1 = 3.
     */
    private fun size(): Int = generateSequence(this) { it.left as? CombinedContext }.count() + 1

    private fun contains(element: Element): Boolean = (get(element.key) == element)

    private fun containsAll(context: CombinedContext): Boolean {
        var cur = context
        while (true) {
            if (!contains(cur.element)) return false
            val next = cur.left
            if (next is CombinedContext) {
                cur = next
            } else {
                // The innermost left side is a single element.
                return contains(next as Element)
            }
        }
    }

    /**
     * Two contexts are equal when they have the same size and every element of this is found in
     * other, in any order.
     */
    override fun equals(other: Any?): Boolean = this === other || other is CombinedContext && (other.size() == size()) && other.containsAll(this)

    override fun hashCode(): Int = left.hashCode() + element.hashCode()

    override fun toString(): String =
        "[" + fold("") { acc, element -> if (acc.isEmpty()) "$element" else "$acc, $element" } + "]"
}
