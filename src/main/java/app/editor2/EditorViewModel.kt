/*
 * Keeps the editor's open tabs and selection for each SSH session as state flows, with each
 * mutable flow paired with a read-only view. Opening, closing and saving act on the current
 * session's list. switchSession parks that list, index, SFTP client and identity in a map under
 * the old key and brings back the new key's, so each session keeps its own tabs. All remote access
 * goes through withSftp, which fails when no client is set.
 */
package app.editor2

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.model.FileEntry
import app.sftp.SftpService
import app.ssh.SshSessionManager
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Open files of the editor for the active SSH session: the tabs, the selected one, loading and
 * messages. Files are read and written over the session's SFTP client, which the workspace sets.
 */
@HiltViewModel
class EditorViewModel @Inject constructor(
    @JvmField val connection: SshSessionManager
) : ViewModel() {

    @JvmField val files = MutableStateFlow<List<FileEntry>>(emptyList())
    @JvmField val openFiles: StateFlow<List<FileEntry>> = files.asStateFlow()
    /**
     * -1 means no tab is selected, and currentFile then yields null.
     */
    @JvmField val selectedIndex = MutableStateFlow(-1)
    @JvmField val activeIndex: StateFlow<Int> = selectedIndex.asStateFlow()
    @JvmField val isBusy = MutableStateFlow(false)
    @JvmField val isLoading: StateFlow<Boolean> = isBusy.asStateFlow()
    /** Line and column (1-based) to reveal once the opened file is shown. */
    @JvmField val cursor = MutableStateFlow<Pair<Int, Int>?>(null)
    @JvmField val pendingJump: StateFlow<Pair<Int, Int>?> = cursor.asStateFlow()
    @JvmField val errorMessage = MutableStateFlow<String?>(null)
    @JvmField val refreshMessage = MutableStateFlow<String?>(null)

    /**
     * Swapped by switchSession; while it is null, withSftp throws.
     */
    @JvmField var sftp: SftpService? = null
    @JvmField var sessionId: String? = null
    @JvmField var sessionIdentity = 0L

    /** One session's tabs and SFTP client, kept while another session is active. */
    private class SessionState(val files: List<FileEntry>, val index: Int, val sftp: SftpService?, val identity: Long)

    /**
     * Keyed by session id. An entry is removed when its session becomes active again, so the map
     * holds only inactive sessions.
     */
    private val sessionStates = HashMap<String, SessionState>()

    /**
     * getOrNull turns -1 or an out-of-range index into null instead of throwing.
     */
    fun currentFile(): FileEntry? = files.value.getOrNull(selectedIndex.value)

    /** Opens the remote file in a new tab, or selects its tab when it is open already. */
    @JvmOverloads
    fun openFile(path: String, line: Int? = null, column: Int? = null) {
        /**
         * Tabs are matched by full path, so two files with the same name in different directories
         * get separate tabs.
         */
        val open = files.value.indexOfFirst { it.path == path }
        if (open >= 0) {
            selectedIndex.value = open
            // A jump with a line but no column goes to column 1.
            if (line != null) cursor.value = line to (column ?: 1)
            return
        }
        /**
         * A path with no slash is its own name; for example, /etc/nginx/nginx.conf gives
         * nginx.conf, which opens as text.
         */
        val name = path.substringAfterLast('/')
        val spec = FileOpenSpec.forName(name)
        /**
         * The remote read is launched in viewModelScope, so it is cancelled if the view model is
         * cleared.
         */
        viewModelScope.launch { RemoteFileOpener(spec.isImage, path, name, spec, line, column) }
    }

    fun closeFile(index: Int) {
        val list = files.value
        // An index outside the list is ignored and nothing changes.
        if (index !in list.indices) return
        val updated = list.toMutableList().apply { removeAt(index) }
        val selected = selectedIndex.value
        files.value = updated
        // Tabs after the closed one move left; closing the selected tab selects its neighbour.
        selectedIndex.value = when {
            // For example, with tabs [a, b, c] and b selected: closing a gives 0 (still b),
            // closing b keeps 1 (now c), and closing c while c is selected gives 1 (b).
            updated.isEmpty() -> -1
            selected > index -> selected - 1
            else -> minOf(selected, updated.size - 1)
        }
    }

    /** Writes the file's content to the server, then marks its tab saved. */
    suspend fun saveFile(file: FileEntry) {
        // A file with no loaded content is skipped, with no write and no message.
        val content = file.content ?: return
        try {
            // Text is written as UTF-8 bytes. A missing client throws here and is reported through
            // errorMessage, like a failed write.
            withSftp { writeFile(file.path, content.toByteArray(Charsets.UTF_8)) }
            // copy keeps the tab's current content, which may have changed during the write, and
            // moves only originalContent to the text that was written.
            files.value = files.value.map { if (it.path == file.path) it.copy(originalContent = content) else it }
            refreshMessage.value = "Saved ${file.name}"
        } catch (e: Exception) {
            Log.e("EditorViewModel", "Failed to save file: ${file.path}", e)
            errorMessage.value = "Failed to save file: ${e.message}"
        }
    }

    suspend fun <T> withSftp(block: suspend SftpService.() -> T): T {
        // The field is read once, so a switchSession during the block does not change which client
        // the block uses.
        val service = sftp ?: throw IllegalStateException("Not connected")
        return service.block()
    }

    /** Parks the current session's tabs and SFTP client and restores those of the given one. */
    fun switchSession(sessionKey: String) {
        // Switching to the session that is already active changes nothing.
        if (sessionKey == sessionId) return
        // On the first switch sessionId is null, so nothing is parked.
        sessionId?.let { sessionStates[it] = SessionState(files.value, selectedIndex.value, sftp, sessionIdentity) }
        sessionId = sessionKey
        // A session seen for the first time restores nothing: no client, identity 0, no tabs and
        // no selection.
        val restored = sessionStates.remove(sessionKey)
        sftp = restored?.sftp
        sessionIdentity = restored?.identity ?: 0L
        files.value = restored?.files ?: emptyList()
        selectedIndex.value = restored?.index ?: -1
    }
}
