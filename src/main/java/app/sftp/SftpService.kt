/*
 * Wraps one SFTP client per SSH session. Each public operation hands a job object to withContext
 * on the IO dispatcher, and the jobs reach the shared client through client, which creates it
 * under the service's lock on first use. close takes the client out under the same lock and closes
 * it outside the lock, so a later call opens a fresh client.
 */
package app.sftp

import app.model.FileTreeNode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.apache.sshd.client.session.ClientSession
import org.apache.sshd.sftp.client.SftpClient
import org.apache.sshd.sftp.client.SftpClientFactory

/**
 * The SFTP client of one SSH session. The client is opened on first use; every call runs its job
 * on the IO dispatcher.
 */
@Suppress("UNCHECKED_CAST")
class SftpService(private val session: ClientSession) {

    /**
     * Guarded by the service's monitor; null until first use and again after close.
     */
    private var sftpClient: SftpClient? = null

    suspend fun homeDir(): String =
        withContext(Dispatchers.IO, HomeDirJob(this, null) as suspend CoroutineScope.() -> String)

    suspend fun listDir(path: String): List<FileTreeNode> =
        withContext(Dispatchers.IO, ListDirJob(this, path, null) as suspend CoroutineScope.() -> List<FileTreeNode>)

    suspend fun readFile(path: String): ByteArray =
        withContext(Dispatchers.IO, ReadFileJob(this, path, null) as suspend CoroutineScope.() -> ByteArray)

    suspend fun writeFile(path: String, data: ByteArray) {
        withContext(Dispatchers.IO, WriteFileJob(this, path, data, null) as suspend CoroutineScope.() -> Unit)
    }

    suspend fun stat(path: String): SftpClient.Attributes =
        withContext(Dispatchers.IO, StatFileJob(this, path, null) as suspend CoroutineScope.() -> SftpClient.Attributes)

    suspend fun mkdir(path: String) {
        withContext(Dispatchers.IO, MakeDirJob(this, path, null) as suspend CoroutineScope.() -> Unit)
    }

    // Creates the directory and any missing parents, one stat and one mkdir per missing level.
    suspend fun mkdirs(path: String) {
        // Recursion ends at an existing path, or at "" when no slash is left: for "/a/b/c" with
        // only /a present, it stats /a/b/c, /a/b and /a, then makes /a/b and /a/b/c in that order.
        if (path.isEmpty() || exists(path)) return
        mkdirs(path.substringBeforeLast("/", ""))
        mkdir(path)
    }

    private suspend fun exists(path: String): Boolean =
        try {
            stat(path)
            true
        } catch (e: Exception) {
            false
        }

    suspend fun rename(oldPath: String, newPath: String) {
        withContext(Dispatchers.IO, RenameFileJob(this, oldPath, newPath, null) as suspend CoroutineScope.() -> Unit)
    }

    suspend fun delete(path: String, recursive: Boolean = false) {
        withContext(Dispatchers.IO, DeleteFileJob(this, recursive, path, null) as suspend CoroutineScope.() -> Unit)
    }

    fun close() {
        synchronized(this) {
            val client = sftpClient
            sftpClient = null
            client
        }?.close()
    }

    companion object {
        @JvmStatic
        fun client(service: SftpService): SftpClient = synchronized(service) {
            service.sftpClient ?: SftpClientFactory.instance().createSftpClient(service.session)
                .also { service.sftpClient = it }
        }

        // Removes a directory's contents depth first, then the directory; a file is just removed.
        @JvmStatic
        fun deleteRecursive(client: SftpClient, path: String) {
            // lstat does not follow links, so a symlink to a directory is removed as a link and
            // its target is left alone.
            if (client.lstat(path).isDirectory) {
                for (entry in client.readDir(path)) {
                    // Skipping . and .. keeps the recursion from walking into the directory itself
                    // or its parent.
                    if (entry.filename == "." || entry.filename == "..") continue
                    deleteRecursive(client, "$path/${entry.filename}")
                }
                client.rmdir(path)
            } else {
                client.remove(path)
            }
        }
    }
}
