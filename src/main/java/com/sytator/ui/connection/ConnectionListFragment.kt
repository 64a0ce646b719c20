/*
 * Shows saved profiles through a ConnectionProfileAdapter and lets the user add or delete them.
 * The adapter is created with the fragment rather than the view, so it survives view recreation
 * and is reattached in each onViewCreated. Add pushes an empty form through the activity's
 * openForm, so back returns here. Delete asks first and only then reaches the activity-scoped view
 * model.
 */
package com.sytator.ui.connection

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.connection.work.awaitLifecycleList
import app.editor2.ConnectionViewModel
import app.model.ConnectionProfile
import app.ssh.UiCallback
import app.ui.actions.ConnectionProfileAdapter
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.sytator.R
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch

/** Saved profiles; a tap opens the workspace on one, Add opens an empty form. */
@AndroidEntryPoint
class ConnectionListFragment : Fragment(R.layout.fragment_connection_list) {
    var binding: ConnectionListBinding? = null

    /**
     * It is kept as a Lazy and, in this class, read only when a delete is confirmed.
     */
    val viewModelLazy: Lazy<ConnectionViewModel> = activityViewModels()

    val adapter = ConnectionProfileAdapter(UiCallback(3, this), ::confirmDelete)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val b = ConnectionListBinding(view)
        binding = b
        b.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        b.recyclerView.adapter = adapter
        b.addButton.setOnClickListener { (requireActivity() as ConnectionActivity).openForm(null) }
        viewLifecycleOwner.lifecycleScope.launch { awaitLifecycleList(this@ConnectionListFragment) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    private fun confirmDelete(profile: ConnectionProfile) {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.connection_delete_title)
            .setMessage(profile.name)
            .setPositiveButton(R.string.connection_delete) { _, _ -> viewModelLazy.value.deleteProfile(profile.id) }
            .setNegativeButton(R.string.connection_cancel, null)
            .show()
    }
}
