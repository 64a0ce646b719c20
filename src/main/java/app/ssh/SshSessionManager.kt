/*
 * Owns the shared SSH client and the registry of open sessions. sessions maps ids to entries,
 * sessionOrder holds tab order under its own lock, and activeSessionId picks the session in view.
 * Connection jobs run on the IO dispatcher, and every change to the set of sessions or to their
 * unread marks ends with publishSessions, which rebuilds sessionList from sessionOrder. Output
 * handling uses idleTimers and the single-thread scheduler to keep one pending idle timer per
 * session, and the same scheduler closes sessions off the caller's thread.
 */
package app.ssh

import android.util.Log
import app.model.ConnectionProfile
import app.model.ConnectionState
import app.model.OpenSession
import java.io.IOException
import java.security.KeyPair
import java.time.Duration
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext
import org.apache.sshd.client.SshClient
import org.apache.sshd.client.config.hosts.HostConfigEntryResolver
import org.apache.sshd.client.keyverifier.AcceptAllServerKeyVerifier
import org.apache.sshd.client.session.ClientSession
import org.apache.sshd.common.NamedResource
import org.apache.sshd.common.config.keys.FilePasswordProvider
import org.apache.sshd.common.util.security.SecurityUtils
import org.apache.sshd.core.CoreModuleProperties

/**
 * Holds every open SSH session, which one is active, and the connection state and error shown for
 * them. One instance serves the whole app.
 */
class SshSessionManager {
    @JvmField val connectionState = MutableStateFlow(ConnectionState.DISCONNECTED)
    @JvmField val errorMessage = MutableStateFlow<String?>(null)
    @JvmField val activeSessionId = MutableStateFlow<String?>(null)
    @JvmField val sessions = ConcurrentHashMap<String, SessionEntry>()
    /**
     * A plain ArrayList, so every access synchronizes on the list itself, as publishSessions and
     * disconnect do.
     */
    @JvmField val sessionOrder: MutableList<String> = ArrayList()
    @JvmField val idleTimers = ConcurrentHashMap<String, ScheduledFuture<*>>()
    /**
     * A single thread runs both the idle timers and the session closes, so a slow close delays any
     * timer that falls due meanwhile.
     */
    @JvmField val scheduler: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()

    val state: StateFlow<ConnectionState> = connectionState.asStateFlow()

    private val published = MutableStateFlow<List<OpenSession>>(emptyList())

    /** The open sessions in tab order. */
    val sessionList: StateFlow<List<OpenSession>> = published.asStateFlow()

    /**
     * Built and started on first access through getClient, then reused for every session.
     */
    private val client: SshClient by lazy {
        SshClient.setUpDefaultClient().apply {
            serverKeyVerifier = AcceptAllServerKeyVerifier.INSTANCE
            hostConfigEntryResolver = HostConfigEntryResolver.EMPTY
            start()
        }
    }

    /** Publishes the open sessions; every call counts as a change, so unread marks are redrawn. */
    fun publishSessions() {
        // Ids in sessionOrder whose entry is already gone are skipped, so the list never holds a
        // removed session.
        val list = synchronized(sessionOrder) { sessionOrder.mapNotNull { sessions[it]?.profile } }
        // Without the identity-based Snapshot, StateFlow would drop a list equal to the current
        // one, and a change of unread marks alone would cause no redraw.
        published.value = Snapshot(list)
    }

    /** Closes one session, makes a neighbour active and reports DISCONNECTED once none is left. */
    fun disconnect(sessionId: String) {
        val entry = sessions.remove(sessionId) ?: return
        // The pending idle timer is cancelled so that it does not fire for a closed session.
        idleTimers.remove(sessionId)?.cancel(false)
        entry.profile.connected.value = false
        // Closing runs on the scheduler thread so the caller does not block on the network; a
        // failure is only logged.
        scheduler.execute {
            try {
                entry.session.close()
            } catch (e: Exception) {
                Log.w("SshSessionManager", "Close failed", e)
            }
        }
        val next = synchronized(sessionOrder) {
            val index = sessionOrder.indexOf(sessionId)
            sessionOrder.remove(sessionId)
            // After removal the right-hand neighbour slides into index: closing b in [a, b, c]
            // picks c, and closing c picks b through lastOrNull; an id missing from the list gives
            // index -1 and also falls back to the last entry.
            sessionOrder.getOrNull(index) ?: sessionOrder.lastOrNull()
        }
        if (activeSessionId.value == sessionId) activeSessionId.value = next
        publishSessions()
        if (sessions.isEmpty()) connectionState.value = ConnectionState.DISCONNECTED
    }

    /** The active session's SSH session, or null when none is open. */
    fun currentSession(): ClientSession? = activeSessionId.value?.let { sessions[it]?.session }

    /** Connects, authenticates and closes again; the result holds the server version or the error. */
    @JvmName("testConnection") // Java (ResumableCall) calls it; the Result return would mangle the name
    suspend fun testConnection(
        profile: ConnectionProfile,
        password: String?,
        privateKeyContent: String?,
        passphrase: String?,
    ): Result<String> {
        @Suppress("UNCHECKED_CAST")
        val outcome = withContext(
            Dispatchers.IO,
            ConnectTestJob(this, profile, password, privateKeyContent, passphrase, null) as suspend CoroutineScope.() -> Any?
        )
        // The job yields a Throwable on failure and the server version string otherwise, and that
        // outcome is turned into a Result here.
        return if (outcome is Throwable) Result.failure(outcome) else Result.success(outcome as String)
    }

    /**
     * Opens a shell session of [columns] by [rows] and makes it the active one.
     */
    suspend fun connect(
        profile: ConnectionProfile,
        password: String?,
        privateKeyContent: String?,
        passphrase: String?,
        columns: Int,
        rows: Int,
        scope: CoroutineScope,
    ): OpenSession {
        @Suppress("UNCHECKED_CAST")
        return withContext(
            Dispatchers.IO,
            SessionConnector(this, profile, password, privateKeyContent, passphrase, columns, rows, scope, null)
                as suspend CoroutineScope.() -> OpenSession
        )
    }

    /** A published list that never equals an earlier one. */
    private class Snapshot(items: List<OpenSession>) : ArrayList<OpenSession>(items) {
        override fun equals(other: Any?): Boolean = this === other

        /**
         * The hash follows identity so that it stays consistent with equals.
         */
        override fun hashCode(): Int = System.identityHashCode(this)
    }

    companion object {
        @JvmStatic
        fun getClient(manager: SshSessionManager): SshClient = manager.client

        /** Reads a private key from its text, decrypting it with the passphrase when one is given. */
        @JvmStatic
        fun loadKeyPair(manager: SshSessionManager, keyText: String, passphrase: String?): KeyPair {
            // A null or empty passphrase uses the empty provider, so an unencrypted key loads
            // without one.
            val provider = if (passphrase.isNullOrEmpty()) FilePasswordProvider.EMPTY else FilePasswordProvider.of(passphrase)
            val keys = SecurityUtils.loadKeyPairIdentities(null, NamedResource.ofName("private_key"), keyText.byteInputStream(), provider)
            // When the text holds several keys, only the first is used.
            return keys?.firstOrNull() ?: throw IOException("No private key found")
        }

        /** Keeps an idle session alive with a heartbeat. */
        @JvmStatic
        fun prepareSession(manager: SshSessionManager, session: ClientSession) {
            // The interval is set as a property of this session, not of the shared client.
            CoreModuleProperties.HEARTBEAT_INTERVAL.set(session, Duration.ofSeconds(30))
        }
    }
}
