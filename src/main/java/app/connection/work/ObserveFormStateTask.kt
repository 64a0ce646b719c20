/*
 * Passes every form state from the fragment's view model to a kind-1 UiStateCollector.
 * awaitLifecycleFormState runs it only while the view is started.
 */
package app.connection.work

import com.sytator.ui.connection.ConnectionFormFragment
import app.connection.UiStateCollector

suspend fun observeFormState(fragment: ConnectionFormFragment) {
    val viewModel = fragment.viewModel
    viewModel.formState.collect(UiStateCollector(1, fragment))
}
