/*
 * Dispatches one emitted value according to kind, and the owner and value must have the types that
 * kind expects, otherwise a ClassCastException is thrown. Kind 0 maps entities and forwards them
 * to a FlowCollector. Kind 1 renders a FormState into ConnectionFormFragment. Kind 2 feeds a
 * profile list into ConnectionListFragment. Any other kind reads the value as a ConnectionState
 * and may start a reconnect in SessionViewModel.
 */
package app.connection

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.editor2.FormState
import app.editor2.SessionViewModel
import app.entity.ProfileEntity
import app.model.ConnectionProfile
import app.model.ConnectionState
import com.google.android.material.snackbar.Snackbar
import com.sytator.ui.connection.ConnectionFormFragment
import com.sytator.ui.connection.ConnectionListFragment
import kotlinx.coroutines.flow.FlowCollector

class UiStateCollector(private val kind: Int, private val owner: Any) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> (owner as FlowCollector<List<ConnectionProfile>>).emit((value as List<ProfileEntity>).map(ProfileEntity::toDomain))
            1 -> {
                val formFragment = owner as ConnectionFormFragment
                val form = value as FormState
                // checkNotNull throws IllegalStateException when binding is null, so this path
                // must run only while the fragment's views exist.
                val formBinding = checkNotNull(formFragment.binding)
                // While loading, the progress bar shows and saving is disabled, and both revert
                // when isLoading turns false.
                formBinding.progressBar.visibility = if (form.isLoading) View.VISIBLE else View.GONE
                checkNotNull(formFragment.binding).saveButton.isEnabled = !form.isLoading
                val message = form.message
                if (message != null) {
                    Snackbar.make(checkNotNull(formFragment.binding).root, message, Snackbar.LENGTH_LONG).show()
                    // After the Snackbar is shown, testState is replaced with a fresh FormState.
                    formFragment.viewModel.testState.value = FormState()
                }
            }
            2 -> {
                val listFragment = owner as ConnectionListFragment
                val profiles = value as List<ConnectionProfile>
                val adapter = listFragment.adapter
                adapter.submitList(profiles)
                // For example, an empty list shows emptyView and hides recyclerView, while a list
                // of three profiles hides emptyView and shows recyclerView.
                val listBinding = checkNotNull(listFragment.binding)
                (listBinding.emptyView as TextView).visibility = if (profiles.isEmpty()) View.VISIBLE else View.GONE
                (checkNotNull(listFragment.binding).recyclerView as RecyclerView).visibility = if (profiles.isEmpty()) View.GONE else View.VISIBLE
            }
            else -> if ((value as ConnectionState) == ConnectionState.DISCONNECTED) {
                val sessionViewModel = owner as SessionViewModel
                // A reconnect needs a disconnect that was not manual and the auto_reconnect
                // preference, which counts as true when it is unset.
                if (!sessionViewModel.manualDisconnect && sessionViewModel.settings.preferences.getBoolean("auto_reconnect", true)) {
                    sessionViewModel.reconnect()
                }
            }
        }
    }
}
