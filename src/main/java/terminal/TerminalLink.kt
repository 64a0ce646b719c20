package terminal

/**
 * A file path found in a terminal line, with its optional line and column, and the columns it
 * covers (end exclusive).
 */
data class TerminalLink(
    val path: String,
    val line: Int?,
    val column: Int?,
    val start: Int,
    val end: Int
)
