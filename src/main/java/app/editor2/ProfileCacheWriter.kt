package app.editor2

import app.connection.ProfileResult

/**
 * Refreshes the cached profile for a result. Does nothing if the profile is gone.
 */
private suspend fun TerminalSession.ProfileCacheWriter(result: ProfileResult) {
    val profile = repository.getProfile(result.profileId) ?: return
    profiles[result.profileId] = profile
    currentProfile.value = profile
}
