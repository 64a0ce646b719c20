/*
 * Exposes profile and form state to the connection screens and starts each user action in
 * viewModelScope, so that work is cancelled when the view model is cleared. The form's state is a
 * mutable flow with a read-only view for observers, and the profile list is shared from the
 * repository.
 */
package app.editor2

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.connection.ConnectionProfileRepository
import app.model.AuthType
import app.model.ConnectionProfile
import app.ssh.SshSessionManager
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/** View model of the connection screens: the profile list, the form's save and test, and delete. */
@HiltViewModel
class ConnectionViewModel @Inject constructor(
    val repository: ConnectionProfileRepository,
    val sshManager: SshSessionManager
) : ViewModel() {

    /**
     * Starts idle with no message and no error; formState below is its read-only view.
     */
    val testState = MutableStateFlow(FormState())

    val formState: StateFlow<FormState> = testState.asStateFlow()

    /**
     * WhileSubscribed(5_000) keeps the repository collection alive for five seconds after the last
     * observer leaves, so a quick resubscribe does not restart it. The list is empty until the
     * first emission.
     */
    val profiles: StateFlow<List<ConnectionProfile>> =
        repository.profiles.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /** The arguments go to ProfileSaver by position: jump host and user come before the secrets. */
    fun saveProfile(
        profileId: String?, name: String, host: String, port: Int, user: String, auth: AuthType,
        jumpHost: String?, jumpUser: String?, password: String?, privateKey: String?, passphrase: String?
    ): Job = viewModelScope.launch {
        // Runs in viewModelScope, so leaving the screen for good cancels an unfinished save.
        ProfileSaver(profileId, name, host, port, user, auth, jumpHost, jumpUser, password, privateKey, passphrase)
    }

    fun testConnection(
        host: String, port: Int, user: String, auth: AuthType, password: String?, privateKey: String?, passphrase: String?
    ): Job = viewModelScope.launch {
        // The returned Job lets a caller wait for or cancel the test.
        ConnectionTester(host, port, user, auth, password, privateKey, passphrase)
    }

    fun deleteProfile(profileId: String): Job = viewModelScope.launch {
        CredentialDeleter(profileId)
    }
}
