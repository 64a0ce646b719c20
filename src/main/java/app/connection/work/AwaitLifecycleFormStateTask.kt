/*
 * Collects the connection form's state only while the fragment's view is at least STARTED.
 * repeatOnLifecycle cancels collection on stop and starts it again on start.
 */
package app.connection.work

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.sytator.ui.connection.ConnectionFormFragment

suspend fun awaitLifecycleFormState(fragment: ConnectionFormFragment) {
    fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        observeFormState(fragment)
    }
}
