/*
 * Holds a remote file tree browsed over SFTP and exposes it to the UI as StateFlows for the root
 * path, the visible rows, loading, errors and the selected path. The nested tree lives in entries,
 * while entriesFlow carries only the flat rows that flattenVisible builds from it, so any change
 * to entries must be followed by publishing a new flattened list. switchSession moves the live
 * SFTP handle, path and lists between several SSH sessions, keyed by string. Remote calls go
 * through withSftpRetry, which retries once on a reopened channel, and the companion helpers
 * rebuild the immutable tree by path.
 */
package app.editor2

import app.connection.PreferencesHolder
import app.sftp.SftpService
import app.model.FileTreeNode
import app.ssh.SshSessionManager
import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class FileTreeViewModel @Inject constructor(
    val sessionManager: SshSessionManager,
    private val settingsRepository: PreferencesHolder
) : ViewModel() {

    /**
     * Snapshot that switchSession fills from the live fields when leaving a key and copies back
     * when that key becomes current again.
     */
    private class SessionState {
        var sftp: SftpService? = null
        var path: String = ""
        var entries: List<FileTreeNode> = emptyList()
        var visibleEntries: List<FileTreeNode> = emptyList()
        var sessionIdentity: Long = 0L
    }

    var sftpSession: SftpService? = null
    var sessionIdentity: Long = 0L
    var currentSessionKey: String? = null
    /**
     * While a session is active, its entry here (if any) is out of date, because the live fields
     * hold its current data.
     */
    private val sessionStates = HashMap<String, SessionState>()

    private val pathFlow = MutableStateFlow("")
    val homePath: StateFlow<String> = pathFlow.asStateFlow()

    val entriesFlow = MutableStateFlow<List<FileTreeNode>>(emptyList())
    val entriesState: StateFlow<List<FileTreeNode>> = entriesFlow.asStateFlow()

    /**
     * Full nested tree, including collapsed children; nothing observes it, so assigning it does
     * not update the UI.
     */
    var entries: List<FileTreeNode> = emptyList()

    val loadingFlow = MutableStateFlow(false)
    val loadingState: StateFlow<Boolean> = loadingFlow.asStateFlow()

    val errorFlow = MutableStateFlow<String?>(null)
    val errorState: StateFlow<String?> = errorFlow.asStateFlow()

    val selectedFlow = MutableStateFlow<String?>(null)
    val selectedState: StateFlow<String?> = selectedFlow.asStateFlow()

    override fun onCleared() {
        sftpSession?.close()
        sessionStates.values.forEach { it.sftp?.close() }
    }

    /**
     * Depth-first walk that emits one row per shown node, with its nesting depth set, and lists
     * children only under expanded directories whose children are loaded. A name starting with a
     * dot is dropped together with its whole subtree unless show_hidden_files is on; an expanded
     * /a holding b yields a at depth 0 and b at depth 1.
     */
    fun flattenVisible(depth: Int, nodes: List<FileTreeNode>): ArrayList<FileTreeNode> {
        val showHidden = settingsRepository.preferences.getBoolean("show_hidden_files", false)
        val result = ArrayList<FileTreeNode>()
        for (node in nodes) {
            if (!showHidden && node.name.startsWith(".")) continue
            result.add(node.copy(depth = depth))
            if (node.isDirectory && node.expanded && node.children != null) {
                result.addAll(flattenVisible(depth + 1, node.children))
            }
        }
        return result
    }

    fun reloadDirectory(path: String) {
        viewModelScope.launch { LoadDirectoryTask(this@FileTreeViewModel, path).run() }
    }

    fun setCurrentPath(path: String) {
        // Setting the same path again does nothing; otherwise the old tree is cleared before the
        // load starts, so rows from the previous path are not shown.
        if (path == pathFlow.value) return
        pathFlow.value = path
        entries = emptyList()
        entriesFlow.value = emptyList()
        reloadDirectory(path)
    }

    fun openSftpSession(): SftpService? {
        // The old channel is detached at once and closed on the IO dispatcher; if the manager has
        // no current session, null is returned and no channel remains.
        sftpSession?.let { old -> sftpSession = null; viewModelScope.launch(Dispatchers.IO) { old.close() } }
        val session = sessionManager.currentSession() ?: return null
        // Identity hash of the SSH session the channel was built on, saved and restored with the
        // handle by switchSession.
        sessionIdentity = System.identityHashCode(session).toLong()
        return SftpService(session).also { sftpSession = it }
    }

    fun removeSessionState(sessionKey: String) {
        sessionStates.remove(sessionKey)?.let { state ->
            if (state.sftp != null) viewModelScope.launch(Dispatchers.IO) { state.sftp!!.close() }
        }
    }

    /**
     * Copies the live fields out under the old key before overwriting them with the new key's
     * snapshot. A key not seen before starts with no channel and an empty tree, and a null current
     * key saves nothing.
     */
    fun switchSession(sessionKey: String) {
        if (sessionKey == currentSessionKey) return
        val oldKey = currentSessionKey
        if (oldKey != null) {
            val state = sessionStates.getOrPut(oldKey) { SessionState() }
            state.sftp = sftpSession
            state.path = pathFlow.value
            state.entries = entries
            state.visibleEntries = entriesFlow.value
            state.sessionIdentity = sessionIdentity
        }
        currentSessionKey = sessionKey
        val restored = sessionStates[sessionKey]
        if (restored != null) {
            sftpSession = restored.sftp
            entries = restored.entries
            sessionIdentity = restored.sessionIdentity
            pathFlow.value = restored.path
            entriesFlow.value = restored.visibleEntries
        } else {
            sftpSession = null
            entries = emptyList()
            sessionIdentity = 0L
            pathFlow.value = ""
            entriesFlow.value = emptyList()
        }
    }

    // Runs the block once; on failure retries it a single time with a freshly opened SFTP session.
    suspend fun <T> withSftpRetry(block: suspend (SftpService) -> T): T {
        // Opens a channel if none exists; if no session is available, it throws before the block
        // runs.
        val sftp = sftpSession ?: openSftpSession() ?: throw IllegalStateException("SFTP not initialized")
        return try {
            block(sftp)
        } catch (e: Exception) {
            // If no session can be reopened, the original exception is rethrown; a failure on the
            // second attempt is not caught and propagates.
            val newSftp = openSftpSession() ?: throw e
            block(newSftp)
        }
    }

    /**
     * A failure from mkdirs is ignored and the write is still attempted. Returns the remote path
     * on success, or publishes an error and returns null.
     */
    suspend fun uploadImage(remoteDir: String, fileName: String, data: ByteArray): String? {
        try {
            withSftpRetry { sftp -> sftp.mkdirs(remoteDir) }
        } catch (e: Exception) {}

        try {
            val remotePath = "$remoteDir/$fileName"
            withSftpRetry { sftp -> sftp.writeFile(remotePath, data) }
            return remotePath
        } catch (e: Exception) {
            errorFlow.value = "Failed to upload image: ${e.message}"
        }
        return null
    }

    companion object {
        fun findEntry(entries: List<FileTreeNode>, targetPath: String): FileTreeNode? {
            for (entry in entries) {
                if (entry.path == targetPath) return entry
                // Descends only into loaded directories whose path plus a slash prefixes the
                // target, so /ab is never searched for /a/x.
                if (entry.isDirectory && entry.children != null && targetPath.startsWith(entry.path + "/")) {
                    val found = findEntry(entry.children, targetPath)
                    if (found != null) return found
                }
            }
            return null
        }

        @JvmStatic
        fun updateEntry(
            entries: List<FileTreeNode>,
            targetPath: String,
            transform: (FileTreeNode) -> FileTreeNode
        ): List<FileTreeNode> {
            // Rebuilds only the chain from the root to the target and shares every other subtree;
            // if no path matches, each entry is returned unchanged.
            return entries.map { entry ->
                if (entry.path == targetPath) {
                    transform(entry)
                } else if (entry.isDirectory && entry.children != null && targetPath.startsWith(entry.path + "/")) {
                    entry.copy(children = updateEntry(entry.children, targetPath, transform))
                } else {
                    entry
                }
            }
        }

        fun loadPath(viewModel: FileTreeViewModel, path: String) {
            // A path equal to the current root goes to RefreshRootTask; any other path goes to
            // RefreshDirectoryTask.
            if (path == viewModel.pathFlow.value) {
                viewModel.viewModelScope.launch { RefreshRootTask(viewModel, path).run() }
            } else {
                viewModel.viewModelScope.launch { RefreshDirectoryTask(viewModel, path).run() }
            }
        }

        // Carries the expanded state and children of existing directories over to the new listing.
        fun mergeWithExisting(
            newEntries: List<FileTreeNode>,
            existing: List<FileTreeNode>
        ): List<FileTreeNode> {
            val existingMap = HashMap<String, FileTreeNode>(existing.size)
            for (e in existing) existingMap[e.path] = e
            return newEntries.map { node ->
                val prev = existingMap[node.path]
                // Matches by path and tests the old node, so an expanded /a keeps its expanded
                // flag and loaded children when it shows up in a fresh listing.
                if (prev != null && prev.isDirectory) {
                    node.copy(expanded = prev.expanded, children = prev.children)
                } else {
                    node
                }
            }
        }
    }
}
