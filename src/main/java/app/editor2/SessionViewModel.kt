/*
 * Connects the workspace screen to the shared SshSessionManager. Connection state, error, sessions
 * and active id are the manager's own flows, exposed again here. The active shell and profile are
 * derived by a collector that runs whenever the active id changes. User actions either launch
 * connection work in viewModelScope or write to the manager directly. manualDisconnect marks a
 * disconnect the user asked for, and finishing makes onCleared close every session.
 */
package app.editor2

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.connection.ConnectionProfileRepository
import app.connection.PreferencesHolder
import app.model.ConnectionProfile
import app.model.ConnectionState
import app.model.OpenSession
import app.ssh.SshSessionManager
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import terminal.TerminalShell

/**
 * The workspace's view of the SSH sessions: connects profiles, feeds the active shell and follows
 * the manager's state, sessions and active id.
 */
@HiltViewModel
class SessionViewModel @Inject constructor(
    @JvmField val repository: ConnectionProfileRepository,
    @JvmField val connection: SshSessionManager,
    @JvmField val settings: PreferencesHolder,
) : ViewModel() {
    @JvmField val currentProfile = MutableStateFlow<ConnectionProfile?>(null)
    @JvmField val activeProfile: StateFlow<ConnectionProfile?> = currentProfile.asStateFlow()
    @JvmField val profiles: MutableMap<String, ConnectionProfile> = HashMap()

    @JvmField val result = MutableStateFlow<TerminalShell?>(null)
    @JvmField val activeShell: StateFlow<TerminalShell?> = result.asStateFlow()

    @JvmField val connectionState: StateFlow<ConnectionState> = connection.state
    /**
     * asStateFlow gives observers a read-only view of the manager's mutable flows.
     */
    @JvmField val errorMessage: StateFlow<String?> = connection.errorMessage.asStateFlow()
    @JvmField val activeSessionId: StateFlow<String?> = connection.activeSessionId.asStateFlow()
    @JvmField val sessions: StateFlow<List<OpenSession>> = connection.sessionList

    private val reconnectingFlow = MutableStateFlow(false)
    @JvmField val reconnecting: StateFlow<Boolean> = reconnectingFlow.asStateFlow()

    /** Set when the user ends a session, so the drop is not reconnected. */
    @JvmField @Volatile var manualDisconnect = false

    /** Set when the user leaves the workspace; every session is closed with the view model. */
    @JvmField var finishing = false

    /**
     * The last terminal size given to connect or resize, 80 by 24 until then; reconnect reuses it.
     */
    private var lastColumns = 80
    private var lastRows = 24

    init {
        // Started in init, so it runs for the view model's whole life and stops when
        // viewModelScope is cancelled.
        viewModelScope.launch { SessionWatchTask(this@SessionViewModel).run() }
        // The active shell and profile follow the active session, whoever changes it.
        viewModelScope.launch {
            connection.activeSessionId.collect { id ->
                val session = id?.let { connection.sessions[it]?.profile }
                // A null id, or one with no session, sets the active shell to null; the profile
                // cache is written only for a session that was found.
                result.value = session?.terminal
                if (session != null) ProfileCacheWriter(session)
            }
        }
    }

    /** Connects the saved profile with a terminal of [cols] by [rows]. */
    fun connect(cols: Int, profileId: String, rows: Int) {
        // Clearing the flag first means a later drop of this new connection counts as unexpected.
        manualDisconnect = false
        lastColumns = cols
        lastRows = rows
        viewModelScope.launch { ProfileConnector(profileId, cols, rows) }
    }

    /** Reconnects the current profile at the last size after an unexpected drop. */
    fun reconnect() {
        // Nothing happens when no profile is current.
        val profile = currentProfile.value ?: return
        reconnectingFlow.value = true
        viewModelScope.launch {
            try {
                ProfileConnector(profile.id, lastColumns, lastRows)
            } finally {
                // Reset in finally, so a failed attempt does not leave reconnecting set.
                reconnectingFlow.value = false
            }
        }
    }

    /** Writes input to the active shell, in order and off the main thread. */
    fun send(bytes: ByteArray) {
        // The shell is captured when send is called, so bytes sent before a session switch still
        // go to the old shell.
        val shell = result.value ?: return
        connection.scheduler.execute {
            try {
                shell.write(bytes)
            } catch (e: Exception) {
                // A failed write is only logged, and later writes still run.
                Log.w("SessionViewModel", "Write failed", e)
            }
        }
    }

    fun resize(cols: Int, sessionId: String, rows: Int) {
        lastColumns = cols
        lastRows = rows
        // Resizes the named session's terminal, which may not be the active one. An unknown id
        // changes no terminal but still updates the stored size.
        connection.sessions[sessionId]?.profile?.terminal?.resize(cols, rows)
    }

    fun switchSession(sessionId: String) {
        val session = connection.sessions[sessionId]?.profile ?: return
        // The unread mark is cleared before publishing, so the published list shows the session as
        // read.
        session.hasUnread = false
        connection.activeSessionId.value = sessionId
        connection.publishSessions()
    }

    /** Ends a session at the user's request; only that disconnect counts as manual, not a later drop of another. */
    fun closeSession(sessionId: String) {
        manualDisconnect = true
        connection.disconnect(sessionId)
        // The flag is reset only while other sessions remain; after the last session closes, it
        // stays true.
        if (connection.sessions.isNotEmpty()) manualDisconnect = false
    }

    override fun onCleared() {
        // When finishing is false, clearing the view model leaves the manager's sessions open.
        if (finishing) {
            manualDisconnect = true
            // The keys are copied before the loop, so the iteration does not run over the live map
            // while disconnect works on it.
            connection.sessions.keys.toList().forEach { connection.disconnect(it) }
        }
    }
}
