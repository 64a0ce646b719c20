/*
 * Fills the connection form from a saved profile, then loads from secure storage only the
 * credentials that match the profile's auth type.
 */
package app.connection.work

import com.sytator.ui.connection.ConnectionFormFragment
import app.model.AuthType

suspend fun loadProfile(fragment: ConnectionFormFragment) {
    val viewModel = fragment.viewModel
    // Throws if the fragment has no profile id or binding; if no profile matches the id, the form
    // is left untouched.
    val profile = viewModel.repository.getProfile(fragment.profileId!!) ?: return

    fragment.binding!!.nameInput.setText(profile.name)
    fragment.binding!!.hostInput.setText(profile.host)
    fragment.binding!!.portInput.setText(profile.port.toString())
    fragment.binding!!.userInput.setText(profile.username)
    fragment.binding!!.jumpHostInput.setText(profile.jumpHost ?: "")
    fragment.binding!!.jumpUserInput.setText(profile.jumpUser ?: "")

    // Any auth type other than PRIVATE_KEY is treated as password auth.
    val isKeyAuth = profile.authType == AuthType.PRIVATE_KEY
    fragment.binding!!.authTypeInput.setText(if (isKeyAuth) "Private Key" else "Password", false)
    fragment.showKeyAuthFields(isKeyAuth)

    val profileId = profile.id
    // Secrets are keyed by field name plus profile id, e.g. password_7; a missing entry clears the
    // input, and the other auth type's fields are left as they were.
    if (isKeyAuth) {
        val keyInput = fragment.binding!!.privateKeyInput
        val key = viewModel.repository.secureStorage.preferences().getString("private_key_$profileId", null)
        keyInput.setText(key ?: "")
        val passphraseInput = fragment.binding!!.passphraseInput
        val passphrase = viewModel.repository.secureStorage.preferences().getString("passphrase_$profileId", null)
        passphraseInput.setText(passphrase ?: "")
    } else {
        val passwordInput = fragment.binding!!.passwordInput
        val password = viewModel.repository.secureStorage.preferences().getString("password_$profileId", null)
        passwordInput.setText(password ?: "")
    }
}
