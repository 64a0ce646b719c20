/*
 * Tries a connection from unsaved form values by building a throwaway profile with id "test" and
 * calling sshManager.testConnection with the credentials. It then turns the Result into testState.
 */
package app.editor2

import app.model.AuthType
import app.model.ConnectionProfile
import java.time.Instant

suspend fun ConnectionViewModel.ConnectionTester(
    host: String,
    port: Int,
    user: String,
    auth: AuthType,
    password: String?,
    privateKeyContent: String?,
    passphrase: String?
) {
    // The loading state is set before the suspending call, and the outcome below replaces it
    // wholesale.
    testState.value = FormState(isLoading = true)
    val profile = ConnectionProfile(
        id = "test",
        name = "test",
        host = host,
        port = port,
        username = user,
        authType = auth,
        createdAt = Instant.now().toString()
    )
    val result = sshManager.testConnection(profile, password, privateKeyContent, passphrase)
    // A failure with no exception message still gives an error state, with the fixed text.
    testState.value = result.fold(
        onSuccess = { FormState(message = it) },
        onFailure = { FormState(message = it.message ?: "Connection failed", isError = true) }
    )
}
