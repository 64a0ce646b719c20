package app.connection.work

import androidx.lifecycle.i
import com.sytator.ui.connection.ConnectionListFragment

suspend fun awaitLifecycleList(fragment: ConnectionListFragment) {
    fragment.l().i {
        observeConnectionList(fragment)
    }
}
