package app.editor2

/** State of the connection form: loading while a test runs, and the message to show once. */
data class FormState(val isLoading: Boolean = false, val message: String? = null, val isError: Boolean = false)
