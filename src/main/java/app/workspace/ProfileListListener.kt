/*
 * A one-method callback taking an untyped list, which ConnectionListView implements by rebuilding
 * its rows.
 */
package app.workspace

/** Receives each new list of saved profiles from the workspace's profile flow. */
interface ProfileListListener {
    fun update(items: List<*>)
}
