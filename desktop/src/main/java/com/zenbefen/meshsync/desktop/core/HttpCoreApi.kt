/*
 * Talks to the running core over HTTP at the configured loopback base URL. isHealthy polls the
 * ping endpoint with the API key (cores such as Debian's 1.19 have no unauthenticated health
 * endpoint) and turns every I/O failure into false. requestShutdown authenticates
 * with the API key and reports failure by throwing.
 */
package com.zenbefen.meshsync.desktop.core

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URI

/** CoreApi over Syncthing's local REST endpoints. */
class HttpCoreApi(private val config: DesktopCoreConfig) : CoreApi {

    override fun isHealthy(): Boolean {
        return try {
            val connection = URI.create(config.baseUrl + "/rest/system/ping")
                .toURL()
                .openConnection() as HttpURLConnection
            connection.setRequestProperty("X-API-Key", config.apiKey)
            connection.connectTimeout = 1_000
            connection.readTimeout = 1_000
            try {
                // Only 200 counts as healthy; any other status, a refused connection or a
                // one-second timeout yields false.
                connection.responseCode == HttpURLConnection.HTTP_OK
            } finally {
                connection.disconnect()
            }
        } catch (ignored: IOException) {
            false
        }
    }

    override fun requestShutdown() {
        val connection = URI.create(config.baseUrl + "/rest/system/shutdown")
            .toURL()
            .openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.connectTimeout = 2_000
            connection.readTimeout = 5_000
            // Syncthing's REST API reads the key from this header.
            connection.setRequestProperty("X-API-Key", config.apiKey)
            val code = connection.responseCode
            // Any non-2xx status is raised as an IOException; connection errors propagate as well,
            // since nothing here catches them.
            if (code !in 200..299) {
                throw IOException("POST /rest/system/shutdown: HTTP $code")
            }
        } finally {
            connection.disconnect()
        }
    }
}
