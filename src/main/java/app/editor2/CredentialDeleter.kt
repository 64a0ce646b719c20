package app.editor2

/**
 * Removes the stored credentials for one profile id through the repository.
 */
suspend fun AppServices.CredentialDeleter(profileId: String) {
    repository.deleteCredentials(profileId)
}
