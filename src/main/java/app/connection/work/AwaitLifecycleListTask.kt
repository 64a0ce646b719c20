/*
 * Runs the profile-list observation whenever the fragment's view reaches STARTED, cancelling it on
 * stop and restarting it on return.
 */
package app.connection.work

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.sytator.ui.connection.ConnectionListFragment

suspend fun awaitLifecycleList(fragment: ConnectionListFragment) {
    fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        observeConnectionList(fragment)
    }
}
