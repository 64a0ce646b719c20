/*
 * Reads a whole remote file and decodes its bytes as UTF-8 text.
 */
package app.editor2

import app.sftp.SftpService

suspend fun SftpService.RemoteTextReader(path: String): String =
    String(readFile(path), Charsets.UTF_8)
