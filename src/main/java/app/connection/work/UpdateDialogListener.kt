/*
 * Handles the update dialog's Download and Don't-ask-again buttons, picking the action from the
 * kind given to the constructor rather than from the clicked button.
 */
package app.connection.work

import android.app.DownloadManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Environment
import com.sytator.ui.connection.ConnectionActivity
import app.update.UpdateInfo

class UpdateDialogListener(
    val activity: ConnectionActivity,
    val update: UpdateInfo,
    val kind: Int
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // Kind 0 downloads; any other kind records the version as dismissed; both paths then
        // report the update check finished.
        when (kind) {
            0 -> { // download
                val url = update.downloadUrl
                val ver = update.versionName
                // Queues the APK with the system DownloadManager into the public Downloads folder,
                // named after the version, e.g. sytator-2.1.apk.
                try {
                    val req = DownloadManager.Request(Uri.parse(url))
                        .setTitle("SytaTor $ver")
                        .setDescription("Downloading update...")
                        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                        .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "sytator-$ver.apk")
                        .setMimeType("application/vnd.android.package-archive")
                    val dm = activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                    dm.enqueue(req)
                } catch (e: Exception) {
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                }
                activity.onUpdateCheckFinished()
            }
            else -> { // don't ask again
                // checkUpdate compares this stored versionCode with later updates, so this version
                // and older ones stop prompting.
                activity.getSharedPreferences("update", Context.MODE_PRIVATE).edit()
                    .putInt("dismissed_version", update.versionCode).apply()
                activity.onUpdateCheckFinished()
            }
        }
    }
}
