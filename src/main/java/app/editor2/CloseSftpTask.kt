/*
 * Acts as a coroutine body that closes the SftpService it was given when it is invoked.
 * CloseEditorSftpTask reuses it for the editor's client.
 */
package app.editor2

import app.sftp.SftpService
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/** Closes the file tree's replaced SFTP client (launched on the IO dispatcher). */
open class CloseSftpTask(
    private val sftp: SftpService,
    completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = sftp.close()
}
