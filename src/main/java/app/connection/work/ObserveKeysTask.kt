package app.connection.work

import com.sytator.ui.connection.ConnectionFormFragment
import app.connection.UiStateCollector

suspend fun observeKeys(fragment: ConnectionFormFragment) {
    val services = fragment.viewModel
    services.keyFlows.collect(UiStateCollector(1, fragment))
}
