/*
 * Downloads a plain-text update manifest over HTTP and parses its key=value lines into UpdateInfo.
 * fetchManifest returns the body only on status 200, and returns null for any other status.
 * parseManifest returns null unless the text yields a valid version and a url.
 */
package app.update

import java.net.HttpURLConnection
import java.net.URL

object UpdateChecker {

    /** Default of the manifest_url setting (prefs "update"). */
    const val DEFAULT_MANIFEST_URL = "https://updates.example/app/manifest.txt"

    fun fetchManifest(url: String): String? {
        val connection = URL(url).openConnection() as HttpURLConnection
        // A connect or read taking over 10 seconds throws SocketTimeoutException, which is not
        // caught here.
        connection.connectTimeout = 10_000
        connection.readTimeout = 10_000
        connection.requestMethod = "GET"
        return try {
            if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                connection.inputStream.bufferedReader().readText()
            } else null
        } finally {
            // The finally block disconnects even when the request or the read throws.
            connection.disconnect()
        }
    }

    fun parseManifest(s: String): UpdateInfo? {
        var version = -1
        var versionName = ""
        var url = ""
        val changelogLines = mutableListOf<String>()

        s.lines().forEach { rawLine ->
            val line = rawLine.trim()
            if (line.isEmpty()) return@forEach
            // The line is split at the first '=' only, so "url=a=b" gives the key url and the
            // value "a=b".
            val idx = line.indexOf('=')
            if (idx < 0) return@forEach
            val key = line.substring(0, idx).trim()
            val value = line.substring(idx + 1).trim()
            // Unknown keys are ignored, and a repeated key overwrites the earlier value, except
            // changelog, which appends its lines in order; a version that is not numeric resets to
            // -1.
            when (key) {
                "version" -> version = value.toIntOrNull() ?: -1
                "versionName" -> versionName = value
                "url" -> url = value
                "changelog" -> if (value.isNotEmpty()) changelogLines.add(value)
            }
        }

        // version must be at least 0 and url must be non-empty, while versionName may stay empty.
        if (version < 0 || url.isEmpty()) return null
        return UpdateInfo(version, versionName, url, changelogLines)
    }
}
