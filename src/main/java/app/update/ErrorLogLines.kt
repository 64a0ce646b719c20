/*
 * One process-wide list. synchronizedList guards each single call, but iterating still needs a
 * lock on the list.
 */
package app.update

/** Error log entries shown on the settings screen, oldest first. */
object ErrorLogLines {
    @JvmField
    val lines: MutableList<String> = java.util.Collections.synchronizedList(ArrayList())
}
