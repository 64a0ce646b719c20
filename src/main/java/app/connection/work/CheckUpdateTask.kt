/*
 * Checks for an app update off the main thread and, unless none exists or the user already
 * declined that version, shows a dialog offering to download, skip for good or decide later.
 */
package app.connection.work

import android.content.Context
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.sytator.ui.connection.ConnectionActivity
import format.LineFormatter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import kotlinx.coroutines.Dispatchers
import update.fetchUpdate

suspend fun CoroutineScope.checkUpdate(activity: ConnectionActivity) {
    val update = withContext(Dispatchers.IO) {
        fetchUpdate(activity)
    } ?: run {
        activity.onUpdateCheckFinished()
        return
    }

    val dismissed = activity.getSharedPreferences("update", Context.MODE_PRIVATE)
    // With nothing stored the value is -1, so any version shows; a stored 42 hides versions up to
    // 42 but not 43.
    if (dismissed.getInt("dismissed_version", -1) >= update.versionCode) {
        activity.onUpdateCheckFinished()
        return
    }

    // Empty notes add nothing; otherwise each note is passed through LineFormatter(4) and listed
    // under a header.
    val notes = update.notes.takeIf { it.isNotEmpty() }
        ?.let { "\n\nWhat's new:\n" + it.joinToString("\n", transform = LineFormatter(4)) } ?: ""

    MaterialAlertDialogBuilder(activity)
        .setTitle("Update Available")
        .setMessage("Version ${update.versionName} is available.$notes")
        .setPositiveButton("Download", UpdateDialogListener(activity, update, 0))
        .setNeutralButton("Don't ask again", UpdateDialogListener(activity, update, 1))
        .setNegativeButton("Later", ActivityClickListener(2, activity))
        .setOnDismissListener(UpdateDismissListener(activity, 1))
        .show()
}
