/*
 * Removes stored credentials for one profile id through the repository.
 */
package app.editor2

suspend fun ConnectionViewModel.CredentialDeleter(profileId: String) {
    repository.deleteCredentials(profileId)
}
