package com.sytator.ui.connection

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.sytator.R

/** Views of fragment_connection_form. */
class ConnectionFormBinding(val root: View) {
    val nameInput: EditText = root.findViewById(R.id.name_input)
    val hostInput: EditText = root.findViewById(R.id.host_input)
    val portInput: EditText = root.findViewById(R.id.port_input)
    val userInput: EditText = root.findViewById(R.id.user_input)
    val jumpHostInput: EditText = root.findViewById(R.id.jump_host_input)
    val jumpUserInput: EditText = root.findViewById(R.id.jump_user_input)
    val authTypeInput: MaterialAutoCompleteTextView = root.findViewById(R.id.auth_type_input)
    val passwordLayout: View = root.findViewById(R.id.password_layout)
    val passwordInput: EditText = root.findViewById(R.id.password_input)
    val privateKeyLayout: View = root.findViewById(R.id.private_key_layout)
    val privateKeyInput: EditText = root.findViewById(R.id.private_key_input)
    val passphraseLayout: View = root.findViewById(R.id.passphrase_layout)
    val passphraseInput: EditText = root.findViewById(R.id.passphrase_input)
    val progressBar: ProgressBar = root.findViewById(R.id.progress_bar)
    val testButton: Button = root.findViewById(R.id.test_button)
    val saveButton: Button = root.findViewById(R.id.save_button)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?): ConnectionFormBinding =
            ConnectionFormBinding(inflater.inflate(R.layout.fragment_connection_form, parent, false))
    }
}
