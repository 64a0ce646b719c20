package app.connection.work

import androidx.lifecycle.i
import com.sytator.ui.connection.ConnectionFormFragment

suspend fun awaitLifecycleKeys(fragment: ConnectionFormFragment) {
    fragment.l().i {
        observeKeys(fragment)
    }
}
