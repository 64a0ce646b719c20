/*
 * Keeps connection profiles in the Room database and their secrets in SecureStorage preferences,
 * under keys built from the profile id. The profiles flow adapts observeAll through
 * UiStateCollector kind 0, which maps each ProfileEntity list to domain objects. getProfile runs a
 * single-row query. saveCredentials and deleteCredentials each write to the database first and
 * touch preferences only afterwards, so a write that throws leaves the stored secrets unchanged.
 */
package app.connection

import android.os.CancellationSignal
import androidx.room.CoroutinesRoom
import androidx.room.RoomSQLiteQuery
import app.dao.ConnectionDatabase
import app.dao.QueryCallable
import app.dao.WriteCallable
import app.entity.ProfileEntity
import app.model.AuthType
import app.model.ConnectionProfile
import app.storage.SecureStorage
import com.sytator.data.db.AppDatabase_Impl
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class ConnectionProfileRepository(val database: ConnectionDatabase, val secureStorage: SecureStorage) {

    /** Every saved profile, re-emitted whenever the table changes. */
    val profiles: Flow<List<ConnectionProfile>> = flow {
        // Each list emitted by observeAll is mapped and re-emitted into this flow, and this lasts
        // until the downstream collector cancels.
        database.observeAll().collect(UiStateCollector(0, this))
    }

    suspend fun getProfile(profileId: String): ConnectionProfile? {
        // Declares one bind argument, and bindString fills it at index 1 because SQLite bind
        // indices start at 1.
        val query = RoomSQLiteQuery.acquire("SELECT * FROM connection_profiles WHERE id = ?", 1)
        query.bindString(1, profileId)
        val cancellationSignal = CancellationSignal()
        // The false flag runs the read outside a transaction, and the signal lets Room abort the
        // query when the coroutine is cancelled.
        val entity = CoroutinesRoom.execute(database.db as AppDatabase_Impl, false, cancellationSignal, QueryCallable(database, query, 1)) as ProfileEntity?
        return entity?.toDomain()
    }

    suspend fun saveCredentials(profile: ConnectionProfile, password: String?, privateKey: String?, passphrase: String?) {
        // authType is stored as its enum constant name.
        val entity = ProfileEntity(
            profile.id,
            profile.name,
            profile.host,
            profile.port,
            profile.username,
            profile.authType.name,
            profile.remotePath,
            profile.startupCommand,
            profile.group,
            profile.colorTag,
            profile.createdAt,
            profile.lastConnectedAt,
            profile.jumpHost,
            profile.jumpUser,
            profile.sortOrder
        )
        CoroutinesRoom.execute(database.db as AppDatabase_Impl, true, WriteCallable(database, entity, 0))
        // Only PASSWORD and PRIVATE_KEY store secrets, and a null argument leaves any earlier
        // value under that key untouched.
        when (profile.authType) {
            AuthType.PASSWORD -> if (password != null) secureStorage.preferences().edit().putString("password_${profile.id}", password).apply()
            AuthType.PRIVATE_KEY -> {
                if (privateKey != null) secureStorage.preferences().edit().putString("private_key_${profile.id}", privateKey).apply()
                if (passphrase != null) secureStorage.preferences().edit().putString("passphrase_${profile.id}", passphrase).apply()
            }
        }
    }

    suspend fun deleteCredentials(profileId: String) {
        // All three secret keys are removed whatever the auth type, and removing a key that is
        // absent does nothing.
        CoroutinesRoom.execute(database.db as AppDatabase_Impl, true, WriteCallable(database, profileId, 1))
        secureStorage.preferences().edit().remove("password_$profileId").remove("private_key_$profileId").remove("passphrase_$profileId").apply()
    }
}
