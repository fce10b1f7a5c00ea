/*
 * Downloads a version text over HTTP and returns its body as a string. Any failure is returned as
 * null, so callers only need a null check.
 */
package com.zenbefen.meshsync.desktop.update

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URI

class HttpVersionSource(
    private val url: String = System.getProperty("meshsync.updateUrl") ?: DEFAULT_URL,
) : VersionSource {

    override fun fetch(): String? =
        try {
            val connection = URI.create(url).toURL().openConnection() as HttpURLConnection
            // A connect or read taking over ten seconds throws SocketTimeoutException, an
            // IOException, so fetch returns null.
            connection.connectTimeout = 10_000
            connection.readTimeout = 10_000
            connection.setRequestProperty("Cache-Control", "no-cache")
            try {
                // Only status 200 counts; any other status, such as 404, returns null without
                // reading the body.
                if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                    connection.inputStream.use { it.readBytes().decodeToString() }
                } else {
                    null
                }
            } finally {
                // Runs on both branches, after use has closed the input stream.
                connection.disconnect()
            }
        } catch (e: IOException) {
            // IllegalArgumentException comes from URI.create or toURL rejecting the url string.
            null
        } catch (e: IllegalArgumentException) {
            // Malformed URL
            null
        }

    companion object {
        internal const val DEFAULT_URL =
            "https://updates.example/meshsync-version.txt"
        const val DOWNLOAD_PAGE_URL =
            "https://updates.example/meshsync_-_downloads/"
    }
}
