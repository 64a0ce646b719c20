/*
 * Feeds each emission of the view model's profiles flow to a UiStateCollector built for the
 * fragment.
 */
package app.connection.work

import com.sytator.ui.connection.ConnectionListFragment
import app.connection.UiStateCollector

suspend fun observeConnectionList(fragment: ConnectionListFragment) {
    val viewModel = fragment.viewModelLazy.value
    viewModel.profiles.collect(UiStateCollector(2, fragment))
}
