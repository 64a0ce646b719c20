package app.editor2

import app.sftp.SftpService
import kotlin.coroutines.Continuation

/** Closes the editor's replaced SFTP client, as CloseSftpTask does the file tree's. */
class CloseEditorSftpTask(sftp: SftpService, completion: Continuation<*>?) : CloseSftpTask(sftp, completion)
