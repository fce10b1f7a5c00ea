/*
 * The core's REST calls the repository makes, one member per endpoint. Every call returns a Result:
 * the decoded body (or Unit) on success, or the DataError.Remote that the failure maps to.
 */
package com.zenbefen.meshsync.core.data.network

import com.zenbefen.meshsync.core.data.dto.CompletionDto
import com.zenbefen.meshsync.core.data.dto.ConfigDto
import com.zenbefen.meshsync.core.data.dto.ConnectionsDto
import com.zenbefen.meshsync.core.data.dto.DbFileDto
import com.zenbefen.meshsync.core.data.dto.DeviceStatsDto
import com.zenbefen.meshsync.core.data.dto.EventDto
import com.zenbefen.meshsync.core.data.dto.FolderErrorsDto
import com.zenbefen.meshsync.core.data.dto.FolderStatsDto
import com.zenbefen.meshsync.core.data.dto.FolderStatusDto
import com.zenbefen.meshsync.core.data.dto.IgnoresDto
import com.zenbefen.meshsync.core.data.dto.NewDeviceDto
import com.zenbefen.meshsync.core.data.dto.NewFolderDto
import com.zenbefen.meshsync.core.data.dto.PendingDeviceDto
import com.zenbefen.meshsync.core.data.dto.PendingFolderDto
import com.zenbefen.meshsync.core.data.dto.RemoteNeedDto
import com.zenbefen.meshsync.core.data.dto.SetIgnoresDto
import com.zenbefen.meshsync.core.data.dto.SystemStatusDto
import com.zenbefen.meshsync.core.data.dto.SystemVersionDto
import com.zenbefen.meshsync.core.domain.util.DataError
import com.zenbefen.meshsync.core.domain.util.Result
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.network.sockets.ConnectTimeoutException
import io.ktor.client.network.sockets.SocketTimeoutException
import io.ktor.client.plugins.HttpRequestTimeoutException
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.parameter
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import io.ktor.http.encodeURLPathPart
import io.ktor.serialization.ContentConvertException
import java.net.ConnectException
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.JsonObject

/**
 * Each member builds a request from a path relative to the client's default URL, so the HttpClient
 * must already carry the base URL and API key, as HttpClientFactory.create sets them. Every member
 * goes through get or send and then call, which turns all failures except cancellation into a
 * DataError.Remote and never throws them.
 */
class SyncthingApi(private val client: HttpClient) {

    /** Long poll: answers at once with events newer than [since], else waits for one. */
    suspend fun events(since: Long): Result<List<EventDto>, DataError.Remote> =
        get("/rest/events") { parameter("since", since) }

    suspend fun status(): Result<SystemStatusDto, DataError.Remote> = get("/rest/system/status")

    suspend fun version(): Result<SystemVersionDto, DataError.Remote> = get("/rest/system/version")

    suspend fun config(): Result<ConfigDto, DataError.Remote> = get("/rest/config")

    suspend fun connections(): Result<ConnectionsDto, DataError.Remote> = get("/rest/system/connections")

    suspend fun deviceStats(): Result<Map<String, DeviceStatsDto>, DataError.Remote> = get("/rest/stats/device")

    suspend fun folderStats(): Result<Map<String, FolderStatsDto>, DataError.Remote> = get("/rest/stats/folder")

    suspend fun pendingDevices(): Result<Map<String, PendingDeviceDto>, DataError.Remote> =
        get("/rest/cluster/pending/devices")

    suspend fun pendingFolders(): Result<Map<String, PendingFolderDto>, DataError.Remote> =
        get("/rest/cluster/pending/folders")

    /**
     * The test suite shows that an unknown folder id comes back as a 4xx status, which maps to
     * BAD_REQUEST.
     */
    suspend fun folderStatus(folder: String): Result<FolderStatusDto, DataError.Remote> =
        get("/rest/db/status") { parameter("folder", folder) }

    suspend fun completion(device: String): Result<CompletionDto, DataError.Remote> =
        get("/rest/db/completion") { parameter("device", device) }

    suspend fun addDevice(device: NewDeviceDto): Result<Unit, DataError.Remote> =
        send(HttpMethod.Post, "/rest/config/devices") { json(device) }

    /**
     * encodeURLPathPart keeps an id with reserved characters inside a single path segment, so the
     * core sees the whole id and not a longer path.
     */
    suspend fun deleteDevice(id: String): Result<Unit, DataError.Remote> =
        send(HttpMethod.Delete, "/rest/config/devices/${id.encodeURLPathPart()}")

    /**
     * PATCH sends only the keys present in patch, so fields the caller leaves out keep their
     * current values on the core.
     */
    suspend fun patchDevice(id: String, patch: JsonObject): Result<Unit, DataError.Remote> =
        send(HttpMethod.Patch, "/rest/config/devices/${id.encodeURLPathPart()}") { json(patch) }

    /**
     * Here the id travels as a query parameter rather than in the path, so Ktor's parameter
     * encoding covers it and no path encoding is needed.
     */
    suspend fun dismissPendingDevice(id: String): Result<Unit, DataError.Remote> =
        send(HttpMethod.Delete, "/rest/cluster/pending/devices") { parameter("device", id) }

    suspend fun addFolder(folder: NewFolderDto): Result<Unit, DataError.Remote> =
        send(HttpMethod.Post, "/rest/config/folders") { json(folder) }

    suspend fun patchFolder(id: String, patch: JsonObject): Result<Unit, DataError.Remote> =
        send(HttpMethod.Patch, "/rest/config/folders/${id.encodeURLPathPart()}") { json(patch) }

    suspend fun dismissPendingFolder(folder: String, device: String): Result<Unit, DataError.Remote> =
        send(HttpMethod.Delete, "/rest/cluster/pending/folders") {
            parameter("folder", folder)
            parameter("device", device)
        }

    /** A null [sub] scans the whole folder. */
    suspend fun scan(folder: String, sub: String?): Result<Unit, DataError.Remote> =
        send(HttpMethod.Post, "/rest/db/scan") {
            parameter("folder", folder)
            sub?.let { parameter("sub", it) }
        }

    suspend fun ignores(folder: String): Result<IgnoresDto, DataError.Remote> =
        get("/rest/db/ignores") { parameter("folder", folder) }

    /**
     * The folder goes in the query and the lines in a JSON body wrapped in SetIgnoresDto; the
     * lines are passed through unchanged.
     */
    suspend fun setIgnores(folder: String, lines: List<String>): Result<Unit, DataError.Remote> =
        send(HttpMethod.Post, "/rest/db/ignores") {
            parameter("folder", folder)
            json(SetIgnoresDto(lines))
        }

    suspend fun file(folder: String, path: String): Result<DbFileDto, DataError.Remote> =
        get("/rest/db/file") {
            parameter("folder", folder)
            parameter("file", path)
        }

    suspend fun remoteNeed(folder: String, device: String, perPage: Int): Result<RemoteNeedDto, DataError.Remote> =
        get("/rest/db/remoteneed") {
            parameter("folder", folder)
            parameter("device", device)
            parameter("perpage", perPage)
        }

    internal suspend fun folderErrors(folder: String, perPage: Int): Result<FolderErrorsDto, DataError.Remote> =
        get("/rest/folder/errors") {
            parameter("folder", folder)
            parameter("perpage", perPage)
        }

    /**
     * Setting the JSON content type lets ContentNegotiation serialise the body. The reified B
     * passes the static type to setBody, so the right serializer is chosen even for a JsonObject.
     */
    private inline fun <reified B> HttpRequestBuilder.json(body: B) {
        contentType(ContentType.Application.Json)
        setBody(body)
    }

    /**
     * A body that fails to decode into T throws inside call's try block, so it becomes
     * SERIALIZATION through errorOf rather than escaping to the caller.
     */
    private suspend inline fun <reified T> get(
        path: String,
        crossinline block: HttpRequestBuilder.() -> Unit = {},
    ): Result<T, DataError.Remote> = call(HttpMethod.Get, path, block) { it.body<T>() }

    /**
     * The decode lambda never reads the body, so any 2xx status yields Success(Unit) whatever the
     * core returns.
     */
    private suspend inline fun send(
        method: HttpMethod,
        path: String,
        crossinline block: HttpRequestBuilder.() -> Unit = {},
    ): Result<Unit, DataError.Remote> = call(method, path, block) { }

    /**
     * Non-2xx responses arrive here as ordinary responses, because the factory sets expectSuccess
     * = false, so the status code alone picks the outcome.
     */
    private suspend inline fun <T> call(
        method: HttpMethod,
        path: String,
        crossinline block: HttpRequestBuilder.() -> Unit,
        decode: (HttpResponse) -> T,
    ): Result<T, DataError.Remote> = try {
        val response = client.request(path) {
            this.method = method
            block()
        }
        // The branches are tried in order, so 401 and 403 are caught before the wider 4xx range.
        // For example, 403 gives UNAUTHORIZED, 404 gives BAD_REQUEST, 503 gives SERVER_ERROR, and
        // a 3xx status that reaches this point gives UNKNOWN.
        when (response.status.value) {
            in 200..299 -> Result.Success(decode(response))
            401, 403 -> Result.Failure(DataError.Remote.UNAUTHORIZED)
            in 400..499 -> Result.Failure(DataError.Remote.BAD_REQUEST)
            in 500..599 -> Result.Failure(DataError.Remote.SERVER_ERROR)
            else -> Result.Failure(DataError.Remote.UNKNOWN)
        }
    } catch (e: Exception) {
        // This catches exceptions from both sending the request and decoding the body.
        Result.Failure(errorOf(e))
    }

    /**
     * Both Ktor's and java.net's SocketTimeoutException are listed, so either kind of timeout
     * reads as CORE_UNAVAILABLE. CancellationException is rethrown from inside call's catch, so
     * cancelling the coroutine still propagates instead of turning into UNKNOWN.
     */
    private fun errorOf(e: Exception): DataError.Remote = when (e) {
        is ConnectException, is ConnectTimeoutException, is SocketTimeoutException,
        is HttpRequestTimeoutException, is java.net.SocketTimeoutException -> DataError.Remote.CORE_UNAVAILABLE
        is CancellationException -> throw e
        is SerializationException, is ContentConvertException -> DataError.Remote.SERIALIZATION
        else -> DataError.Remote.UNKNOWN
    }
}
