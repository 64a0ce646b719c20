package textmate

/**
 * Process-wide TextMate state: whether the registries are set up, and the grammar scope of each
 * language id (the grammars are listed in assets/textmate/languages.json).
 */
object TextMateHelper {
    var initialized = false

    val scopeNames: Map<String, String> = mapOf(
        "java" to "source.java",
        "kotlin" to "source.kotlin",
        "python" to "source.python",
        "javascript" to "source.js",
        "json" to "source.json",
        "shell" to "source.shell",
    )
}
