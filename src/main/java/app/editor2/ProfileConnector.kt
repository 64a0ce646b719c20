/*
 * Opens a terminal session for a saved profile. It loads the profile, caches it as current and
 * reads its stored credentials, then connects on the IO dispatcher. On success the session's
 * terminal goes into result and the last-connected time is stamped. A missing profile ends the
 * call silently.
 */
package app.editor2

import androidx.lifecycle.viewModelScope
import java.time.Instant
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun SessionViewModel.ProfileConnector(
    profileId: String,
    columns: Int,
    rows: Int,
) {
    val profile = repository.getProfile(profileId) ?: return
    currentProfile.value = profile
    profiles[profileId] = profile

    // Each credential sits under its own key suffixed with the profile id, and an absent one comes
    // back null.
    val password = repository.secureStorage.preferences().getString("password_$profileId", null)
    val privateKey = repository.secureStorage.preferences().getString("private_key_$profileId", null)
    val passphrase = repository.secureStorage.preferences().getString("passphrase_$profileId", null)

    try {
        val session = withContext(Dispatchers.IO) {
            connection.connect(
                profile = profile,
                password = password,
                privateKeyContent = privateKey,
                passphrase = passphrase,
                columns = columns,
                rows = rows,
                scope = viewModelScope
            )
        }
        result.value = session.terminal
        // This is written only after connect returns, so a failed attempt leaves the timestamp
        // unchanged.
        repository.database.updateLastConnected(Instant.now().toString(), profileId)
    } catch (e: Exception) {
        // A failure shows through the manager's state and error message; a cancellation goes on.
        if (e is CancellationException) throw e
    }
}
