/*
 * Builds the Ktor client that talks to the core: CIO engine, the endpoint's base URL and API key on
 * every request, lenient JSON, and timeouts longer than the events long poll.
 */
package com.zenbefen.meshsync.core.data.network

import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.request.header
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

object HttpClientFactory {
    /** `/rest/events` holds a request open for up to a minute when nothing happens. */
    private const val REQUEST_TIMEOUT_MS = 90_000L
    private const val CONNECT_TIMEOUT_MS = 5_000L

    fun create(endpoint: SyncthingEndpoint): HttpClient = HttpClient(CIO) {
        engine { requestTimeout = REQUEST_TIMEOUT_MS }
        install(HttpTimeout) {
            requestTimeoutMillis = REQUEST_TIMEOUT_MS
            socketTimeoutMillis = REQUEST_TIMEOUT_MS
            connectTimeoutMillis = CONNECT_TIMEOUT_MS
        }
        // The DTOs hold only the fields the app reads.
        install(ContentNegotiation) {
            json(Json { ignoreUnknownKeys = true; explicitNulls = false })
        }
        defaultRequest {
            url(endpoint.baseUrl)
            header("X-API-Key", endpoint.apiKey)
        }
        expectSuccess = false
    }
}
