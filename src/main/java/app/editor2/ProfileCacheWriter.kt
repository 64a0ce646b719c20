package app.editor2

import app.model.ProfileResult

/**
 * Refreshes the cached profile for a result. Does nothing if the profile is gone.
 */
suspend fun TerminalSession.ProfileCacheWriter(result: ProfileResult) {
    val profile = repository.getProfile(result.profileId) ?: return
    profiles[result.profileId] = profile
    currentProfile.value = profile
}
