package app.model

/** One saved SSH connection; its secrets live in the secure store under keys that carry the id. */
data class ConnectionProfile(
    @JvmField val id: String,
    @JvmField val name: String,
    @JvmField val host: String,
    @JvmField val port: Int,
    @JvmField val username: String,
    @JvmField val authType: AuthType,
    @JvmField val jumpHost: String? = null,
    @JvmField val jumpUser: String? = null,
    @JvmField val createdAt: String,
    @JvmField val lastConnectedAt: String? = null,
    @JvmField val remotePath: String? = null,
    @JvmField val startupCommand: String? = null,
    @JvmField val group: String? = null,
    @JvmField val colorTag: String? = null,
    @JvmField val sortOrder: Int = 0
)
