package update

import android.content.Context
import androidx.core.content.pm.PackageInfoCompat
import app.update.ErrorLogLines
import app.update.UpdateChecker
import app.update.UpdateInfo

/**
 * Fetches the manifest from the URL in the "update" settings (key manifest_url) and returns the
 * update only when it is newer than the installed version. Network and parse errors give null.
 */
fun fetchUpdate(context: Context): UpdateInfo? = try {
    val url = context.getSharedPreferences("update", Context.MODE_PRIVATE)
        .getString("manifest_url", UpdateChecker.DEFAULT_MANIFEST_URL) ?: UpdateChecker.DEFAULT_MANIFEST_URL
    val info = UpdateChecker.fetchManifest(url)?.let(UpdateChecker::parseManifest)
    val installed = PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo(context.packageName, 0))
    info?.takeIf { it.versionCode > installed }
} catch (e: Exception) {
    // The settings screen shows these in its error log.
    ErrorLogLines.lines.add("Update check failed: $e")
    null
}
