/*
 * Where the core's REST API answers and the key it wants in the X-API-Key header.
 */
package com.zenbefen.meshsync.core.data.network

/** [baseUrl] is scheme, host and port with no trailing path, e.g. `http://127.0.0.1:8384`. */
data class SyncthingEndpoint(
    val baseUrl: String,
    val apiKey: String,
)
