package app.connection.work

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.sytator.ui.connection.ConnectionFormFragment

suspend fun awaitLifecycleKeys(fragment: ConnectionFormFragment) {
    fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        observeKeys(fragment)
    }
}
