/*
 * Reads a whole remote file into memory as raw bytes.
 */
package app.editor2

import app.sftp.SftpService

suspend fun SftpService.RemoteBytesReader(path: String): ByteArray = readFile(path)
