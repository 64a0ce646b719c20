package app.editor2

import app.sftp.SftpService
import kotlin.coroutines.Continuation

/** Closes the editor's replaced SFTP client, as SyncSftpTask does the file tree's. */
class SyncEditorTask(sftp: SftpService, completion: Continuation<*>?) : SyncSftpTask(sftp, completion)
