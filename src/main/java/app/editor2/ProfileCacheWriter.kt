/*
 * Caches an opened session's profile and makes it current, if it still exists.
 */
package app.editor2

import app.model.OpenSession

suspend fun SessionViewModel.ProfileCacheWriter(result: OpenSession) {
    val profile = repository.getProfile(result.profileId) ?: return
    profiles[result.profileId] = profile
    currentProfile.value = profile
}
