/*
 * Test helper shared through core/data's test-jar: starts Debian's syncthing through
 * stubs/syncthing in a temporary home on loopback, with free ports, and hands out what a test
 * needs to talk to it or to join two cores. Other modules take it as a test-scope dependency on
 * core/data with type test-jar.
 */
package com.zenbefen.meshsync.core.data.testing

import com.zenbefen.meshsync.core.data.network.HttpClientFactory
import com.zenbefen.meshsync.core.data.network.SyncthingApi
import com.zenbefen.meshsync.core.data.network.SyncthingEndpoint
import com.zenbefen.meshsync.core.data.repository.KtorSyncthingRepository
import com.zenbefen.meshsync.core.domain.model.CoreState
import com.zenbefen.meshsync.core.domain.model.DeviceId
import com.zenbefen.meshsync.core.domain.model.SyncOverview
import com.zenbefen.meshsync.core.domain.repository.SyncthingCore
import com.zenbefen.meshsync.core.domain.repository.SyncthingRepository
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.time.Duration
import java.nio.file.Files
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeout

/** One real core. Start with [TestCore.start]; [close] stops it and deletes its home. */
class TestCore private constructor(
    val home: File,
    val endpoint: SyncthingEndpoint,
    private val process: Process,
    val deviceId: DeviceId,
) : AutoCloseable {
    val apiKey: String get() = endpoint.apiKey

    /** Where this core accepts peers, e.g. `tcp://127.0.0.1:41234`; give it to another core. */
    val listenAddress: String =
        Regex("<listenAddress>(tcp://127\\.0\\.0\\.1:\\d+)</listenAddress>")
            .find(File(home, "config.xml").readText())!!.groupValues[1]

    val api: SyncthingApi by lazy { SyncthingApi(HttpClientFactory.create(endpoint)) }

    /** The program's repository on this core; [core] must say Running for it to poll. */
    fun repository(scope: CoroutineScope, core: SyncthingCore = FakeCore()): KtorSyncthingRepository =
        KtorSyncthingRepository(api, core, scope)

    /** Adds [other] as a device that this core dials at its listen address. */
    fun addPeer(other: TestCore, name: String = "peer") = rest(
        "POST", "/rest/config/devices",
        """{"deviceID":"${other.deviceId.value}","name":"$name","addresses":["${other.listenAddress}"]}""",
    )

    /** A plain REST call with this core's key; returns the body (throws on HTTP >= 400). */
    fun rest(method: String, path: String, body: String? = null): String = rest(endpoint, method, path, body)

    /** Ends the core's process; its home stays until [close]. Calls to it then fail. */
    fun stop() {
        process.destroy()
        if (!process.waitFor(10, java.util.concurrent.TimeUnit.SECONDS)) process.destroyForcibly().waitFor()
    }

    override fun close() {
        stop()
        home.deleteRecursively()
    }

    companion object {
        /** Starts a core and returns once its REST API answers (a few seconds). */
        fun start(): TestCore {
            val home = Files.createTempDirectory("meshsync-core").toFile()
            val port = freePort()
            val key = UUID.randomUUID().toString()
            val endpoint = SyncthingEndpoint("http://127.0.0.1:$port", key)
            val process = ProcessBuilder(
                // --home as well: Debian's 1.19 `serve` does not read STHOMEDIR (the stub does).
                stubScript().path, "serve", "--home=${home.path}", "--no-browser",
                "--gui-address=${endpoint.baseUrl}", "--gui-apikey=$key",
            ).apply {
                environment() += mapOf("STHOMEDIR" to home.path, "STNOUPGRADE" to "1", "STMONITORED" to "1")
                redirectErrorStream(true)
                redirectOutput(File(home, "syncthing.log"))
            }.start()
            Runtime.getRuntime().addShutdownHook(Thread { process.destroyForcibly() })
            val log = File(home, "syncthing.log")
            val deadline = System.currentTimeMillis() + 60_000
            var status: String? = null
            while (status == null) {
                if (!process.isAlive || System.currentTimeMillis() > deadline) {
                    val output = log.readText()
                    process.destroyForcibly().waitFor()
                    home.deleteRecursively()
                    error("syncthing did not start: $output")
                }
                Thread.sleep(200)
                status = runCatching { rest(endpoint, "GET", "/rest/system/status") }.getOrNull()
            }
            val id = DeviceId(Regex("\"myID\"\\s*:\\s*\"([A-Z0-9-]+)\"").find(status)!!.groupValues[1])
            return TestCore(home, endpoint, process, id).apply {
                // Dial peers every second instead of every minute.
                rest("PATCH", "/rest/config/options", """{"reconnectionIntervalS":1}""")
            }
        }

        private val http = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(2)).build()

        private fun rest(endpoint: SyncthingEndpoint, method: String, path: String, body: String? = null): String {
            val request = HttpRequest.newBuilder(URI.create(endpoint.baseUrl + path))
                .header("X-API-Key", endpoint.apiKey).header("Content-Type", "application/json")
                .timeout(Duration.ofSeconds(10))
                .method(method, body?.let { HttpRequest.BodyPublishers.ofString(it) } ?: HttpRequest.BodyPublishers.noBody())
                .build()
            val response = http.send(request, HttpResponse.BodyHandlers.ofString())
            check(response.statusCode() < 400) { "$method $path: HTTP ${response.statusCode()} ${response.body()}" }
            return response.body()
        }

        fun freePort(): Int = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }

        /** stubs/syncthing, from the system property meshsync.root or above the working folder. */
        fun stubScript(): File {
            System.getProperty("meshsync.root")?.let { File(it, "stubs/syncthing") }?.takeIf { it.isFile }?.let { return it }
            var dir: File? = File(System.getProperty("user.dir")).absoluteFile
            while (dir != null) {
                File(dir, "stubs/syncthing").takeIf { it.isFile }?.let { return it }
                dir = dir.parentFile
            }
            error("stubs/syncthing not found")
        }
    }
}

/** A SyncthingCore that only holds a state (Running unless told otherwise); starts nothing. */
class FakeCore(initial: CoreState = CoreState.Running) : SyncthingCore {
    override val state = MutableStateFlow(initial)
    override fun start() { state.value = CoreState.Running }
    override fun stop() { state.value = CoreState.Stopped }
    override fun restart() { state.value = CoreState.Running }
}

/** Waits (up to [timeoutMs]) for a non-null overview that satisfies [predicate]. */
suspend fun SyncthingRepository.awaitOverview(
    timeoutMs: Long = 30_000,
    predicate: (SyncOverview) -> Boolean = { true },
): SyncOverview = withTimeout(timeoutMs) { overview.first { it != null && predicate(it) }!! }
