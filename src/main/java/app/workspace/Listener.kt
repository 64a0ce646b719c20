package app.workspace

/** Receives each new list from the workspace's list flow. */
interface Listener {
    fun update(items: List<*>)
}
