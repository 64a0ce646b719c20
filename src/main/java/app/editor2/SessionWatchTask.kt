/*
 * Collects the connection's state, passing each emitted value to a UiStateCollector.
 */
package app.editor2

import app.connection.UiStateCollector

class SessionWatchTask(
    private val viewModel: SessionViewModel
) {
    suspend fun run() {
        viewModel.connection.state.collect(UiStateCollector(3, viewModel))
    }
}
