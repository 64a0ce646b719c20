/*
 * Reads the profile form into a save or a connection test on the activity-scoped
 * ConnectionViewModel. It shows either the password field or the key and passphrase fields,
 * depending on the chosen authentication type. The view binding exists only between onViewCreated
 * and onDestroyView, and every action fetches it with checkNotNull. When editing, the profile is
 * loaded into the form once, on first creation. After Save the fragment waits for the save job and
 * then asks the activity to close the form.
 */
package com.sytator.ui.connection

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import app.connection.work.awaitLifecycleFormState
import app.connection.work.loadProfile
import app.editor2.ConnectionViewModel
import app.model.AuthType
import com.sytator.R
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch

/** New or edited profile: Save stores it, Test tries the connection without saving. */
@AndroidEntryPoint
class ConnectionFormFragment : Fragment(R.layout.fragment_connection_form) {
    /**
     * This is non-null only while the view exists; onDestroyView clears it so the fragment holds
     * no destroyed views.
     */
    var binding: ConnectionFormBinding? = null

    val viewModel: ConnectionViewModel by activityViewModels()

    /** Id of the profile being edited; null for a new one. */
    val profileId: String?
        get() = arguments?.getString(ARG_PROFILE_ID)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val b = ConnectionFormBinding(view)
        binding = b
        b.authTypeInput.setSimpleItems(arrayOf(PASSWORD, PRIVATE_KEY))
        // The default is set only on first creation. After recreation the dropdown keeps its
        // restored text, which the next line reads to pick the fields.
        if (savedInstanceState == null) b.authTypeInput.setText(PASSWORD, false)
        showKeyAuthFields(b.authTypeInput.text.toString() == PRIVATE_KEY)
        // Position 1 is PRIVATE_KEY in the items set above.
        b.authTypeInput.setOnItemClickListener { _, _, position, _ -> showKeyAuthFields(position == 1) }
        b.saveButton.setOnClickListener { save() }
        b.testButton.setOnClickListener { test() }
        viewLifecycleOwner.lifecycleScope.launch { awaitLifecycleFormState(this@ConnectionFormFragment) }
        // This is skipped on recreation, so the stored profile does not overwrite edits already
        // restored into the fields.
        if (profileId != null && savedInstanceState == null) {
            viewLifecycleOwner.lifecycleScope.launch { loadProfile(this@ConnectionFormFragment) }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    fun showKeyAuthFields(show: Boolean) {
        val b = checkNotNull(binding)
        b.passwordLayout.visibility = if (show) View.GONE else View.VISIBLE
        b.privateKeyLayout.visibility = if (show) View.VISIBLE else View.GONE
        b.passphraseLayout.visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun authType(b: ConnectionFormBinding): AuthType =
        if (b.authTypeInput.text.toString() == PRIVATE_KEY) AuthType.PRIVATE_KEY else AuthType.PASSWORD

    /**
     * Blank or non-numeric text falls back to 22: "" or "ssh" give 22, while " 2222 " gives 2222.
     */
    private fun port(b: ConnectionFormBinding): Int = b.portInput.text.toString().trim().toIntOrNull() ?: 22

    private fun save() {
        val b = checkNotNull(binding)
        // Other text fields are trimmed, but password, key and passphrase are sent as typed, so
        // spaces at their ends are kept.
        val job = viewModel.saveProfile(
            profileId,
            b.nameInput.text.toString().trim(),
            b.hostInput.text.toString().trim(),
            port(b),
            b.userInput.text.toString().trim(),
            authType(b),
            b.jumpHostInput.text.toString().trim(),
            b.jumpUserInput.text.toString().trim(),
            b.passwordInput.text.toString(),
            b.privateKeyInput.text.toString(),
            b.passphraseInput.text.toString()
        )
        // This runs in the view's scope. If the view is destroyed before the save job ends, join
        // throws on cancellation and this coroutine does not close the form.
        viewLifecycleOwner.lifecycleScope.launch {
            job.join()
            (requireActivity() as ConnectionActivity).closeForm()
        }
    }

    private fun test() {
        val b = checkNotNull(binding)
        viewModel.testConnection(
            b.hostInput.text.toString().trim(),
            port(b),
            b.userInput.text.toString().trim(),
            authType(b),
            b.passwordInput.text.toString(),
            b.privateKeyInput.text.toString(),
            b.passphraseInput.text.toString()
        )
    }

    companion object {
        const val ARG_PROFILE_ID = "edit_profile_id"
        /**
         * These labels are both the dropdown items and the values that authType and onViewCreated
         * compare the text against, so changing one label changes what is stored.
         */
        const val PASSWORD = "Password"
        const val PRIVATE_KEY = "Private Key"

        fun newInstance(profileId: String?): ConnectionFormFragment = ConnectionFormFragment().apply {
            // A null id is stored as well; profileId then reads null and the form treats it as a
            // new profile.
            arguments = Bundle().apply { putString(ARG_PROFILE_ID, profileId) }
        }
    }
}
