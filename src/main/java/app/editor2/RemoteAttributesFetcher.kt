/*
 * Returns SFTP attributes for a remote path through the service's stat.
 */
package app.editor2

import app.sftp.SftpService
import org.apache.sshd.sftp.client.SftpClient

suspend fun SftpService.RemoteAttributesFetcher(path: String): SftpClient.Attributes = stat(path)
