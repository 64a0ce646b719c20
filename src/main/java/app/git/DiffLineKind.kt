package app.git

/** The kind of a line shown in the diff view. */
enum class DiffLineKind { CONTEXT, ADDED, DELETED }
