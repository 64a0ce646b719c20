package terminal

/**
 * Recognises file paths in terminal output, such as `src/A.kt:12:5`: group 1 is the path, group 2
 * the optional line and group 3 the optional column.
 */
object TerminalPaths {
    // A leading "/" may not follow another "/", so a match inside "scheme://host/a.kt" starts at the host,
    // right after the "//" the tap handler checks for.
    @JvmField
    val PATH_PATTERN = Regex("""((?:(?<!/)/)?(?:[~.\w-]+/)*[\w.+-]*\w\.[A-Za-z0-9]+)(?::(\d+))?(?::(\d+))?""")

    /** Lower-case extensions, without the dot, that count as links. */
    @JvmField
    val extensions: Set<String> = setOf(
        "kt", "kts", "java", "gradle", "xml", "json", "yml", "yaml", "toml", "ini", "conf", "cfg",
        "properties", "md", "txt", "log", "csv", "sh", "bash", "zsh", "py", "rb", "pl", "php",
        "js", "jsx", "mjs", "ts", "tsx", "vue", "html", "htm", "css", "scss", "c", "h", "cc",
        "cpp", "hpp", "cs", "go", "rs", "swift", "m", "lua", "sql", "dart", "scala", "groovy", "env"
    )
}
