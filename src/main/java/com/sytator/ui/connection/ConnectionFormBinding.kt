/*
 * Resolves every view of the profile form once, when the fragment's view is created, so the
 * fragment reads and toggles them through typed properties instead of repeated lookups.
 * ViewCompat.requireViewById throws IllegalArgumentException when an id is absent, so a layout
 * missing one of these views fails here rather than later on a null. The three layout views are
 * held as plain Views because the fragment only switches their visibility; the inputs are what
 * Save and Test read.
 */
package com.sytator.ui.connection

import android.view.View
import androidx.core.view.ViewCompat
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.sytator.R

/** Views of fragment_connection_form. */
class ConnectionFormBinding(val root: View) {
    val nameInput: EditText = ViewCompat.requireViewById(root, R.id.name_input)
    val hostInput: EditText = ViewCompat.requireViewById(root, R.id.host_input)
    val portInput: EditText = ViewCompat.requireViewById(root, R.id.port_input)
    val userInput: EditText = ViewCompat.requireViewById(root, R.id.user_input)
    val jumpHostInput: EditText = ViewCompat.requireViewById(root, R.id.jump_host_input)
    val jumpUserInput: EditText = ViewCompat.requireViewById(root, R.id.jump_user_input)
    val authTypeInput: MaterialAutoCompleteTextView = ViewCompat.requireViewById(root, R.id.auth_type_input)
    val passwordLayout: View = ViewCompat.requireViewById(root, R.id.password_layout)
    val passwordInput: EditText = ViewCompat.requireViewById(root, R.id.password_input)
    val privateKeyLayout: View = ViewCompat.requireViewById(root, R.id.private_key_layout)
    val privateKeyInput: EditText = ViewCompat.requireViewById(root, R.id.private_key_input)
    val passphraseLayout: View = ViewCompat.requireViewById(root, R.id.passphrase_layout)
    val passphraseInput: EditText = ViewCompat.requireViewById(root, R.id.passphrase_input)
    val progressBar: ProgressBar = ViewCompat.requireViewById(root, R.id.progress_bar)
    val testButton: Button = ViewCompat.requireViewById(root, R.id.test_button)
    val saveButton: Button = ViewCompat.requireViewById(root, R.id.save_button)
}
