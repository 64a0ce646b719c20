/*
 * Creates or updates a connection profile and stores it with its credentials in one repository
 * call. A null profileId makes a new profile with a random UUID, while an existing id keeps its
 * original createdAt.
 */
package app.editor2

import app.model.AuthType
import app.model.ConnectionProfile
import java.time.Instant
import java.util.UUID

suspend fun ConnectionViewModel.ProfileSaver(
    profileId: String?,
    profileName: String,
    host: String,
    port: Int,
    user: String,
    auth: AuthType,
    jumpHost: String?,
    jumpUser: String?,
    password: String?,
    privateKey: String?,
    passphrase: String?
) {
    val id = profileId ?: UUID.randomUUID().toString()
    // A blank jump host or user is stored as null rather than as whitespace.
    val jumpHostValue = jumpHost?.takeIf { it.isNotBlank() }
    val jumpUserValue = jumpUser?.takeIf { it.isNotBlank() }
    // If an id is given but no stored profile is found, the current time is used, as for a new
    // profile.
    val createdAt = if (profileId != null) {
        repository.getProfile(profileId)?.createdAt ?: Instant.now().toString()
    } else {
        Instant.now().toString()
    }
    val profile = ConnectionProfile(
        id = id,
        name = profileName,
        host = host,
        port = port,
        username = user,
        authType = auth,
        jumpHostValue,
        jumpUserValue,
        createdAt = createdAt
    )
    repository.saveCredentials(profile, password, privateKey, passphrase)
}
