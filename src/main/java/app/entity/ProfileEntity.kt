/*
 * Maps a stored connection profile row to the domain model, keeping the auth type as its enum name
 * so the column stays a plain string.
 */
package app.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import app.model.AuthType
import app.model.ConnectionProfile

/** Room row of a profile; the auth type is kept by enum name. */
@Entity(tableName = "connection_profiles")
data class ProfileEntity(
    @PrimaryKey val id: String,
    val name: String,
    val host: String,
    val port: Int,
    val username: String,
    val authType: String,
    val remotePath: String?,
    val startupCommand: String?,
    val group: String?,
    val colorTag: String?,
    val createdAt: String,
    val lastConnectedAt: String?,
    val jumpHost: String?,
    val jumpUser: String?,
    val sortOrder: Int
) {
    /**
     * Copies every column across unchanged; AuthType.valueOf throws IllegalArgumentException if
     * the stored name matches no constant.
     */
    fun toDomain(): ConnectionProfile = ConnectionProfile(
        id = id,
        name = name,
        host = host,
        port = port,
        username = username,
        authType = AuthType.valueOf(authType),
        jumpHost = jumpHost,
        jumpUser = jumpUser,
        createdAt = createdAt,
        lastConnectedAt = lastConnectedAt,
        remotePath = remotePath,
        startupCommand = startupCommand,
        group = group,
        colorTag = colorTag,
        sortOrder = sortOrder
    )
}
