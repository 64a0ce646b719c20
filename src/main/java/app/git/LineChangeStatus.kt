package app.git

/** How a line of the working file differs from HEAD, for the gutter marks. */
enum class LineChangeStatus { ADDED, MODIFIED, DELETED }
