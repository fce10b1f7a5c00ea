/*
 * Tests desktop-only pieces against real temp folders, a loopback HTTP server and a fake command
 * runner. Covered are single-instance locking, core config persistence, the update check,
 * autostart on macOS and Windows, stored preferences and tray status. Each test makes its own temp
 * directory, so state written by one never reaches another.
 */
package com.zenbefen.meshsync.desktop

import com.zenbefen.meshsync.core.domain.model.CoreState
import com.zenbefen.meshsync.core.domain.preferences.ThemeMode
import com.zenbefen.meshsync.desktop.core.DesktopCoreConfig
import com.zenbefen.meshsync.desktop.update.HttpVersionSource
import com.zenbefen.meshsync.desktop.update.UpdateChecker
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue

class DesktopPartsTest {
    private fun tempDir(): File = Files.createTempDirectory("meshsync-desktop").toFile().apply { deleteOnExit() }

    @Test
    fun `a second instance in the same folder is refused and signals the first`() {
        val dir = tempDir()
        var shown = 0
        // The counter is read and written under the test's lock because the callback may run on a
        // thread other than the test's.
        val first = SingleInstance(dir) { synchronized(this) { shown++ } }
        assertTrue(first.acquire())
        val second = SingleInstance(dir) {}
        assertFalse(second.acquire())
        // The signal arrives asynchronously, so the test polls every 20 ms for up to 5 seconds and
        // then expects exactly one call.
        val deadline = System.currentTimeMillis() + 5_000
        while (synchronized(this) { shown } == 0 && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertEquals(1, synchronized(this) { shown })
        first.close()
        val third = SingleInstance(dir) {}
        assertTrue(third.acquire())
        third.close()
    }

    @Test
    fun `core config mints key and port once and replaces a bad port`() {
        val dir = tempDir()
        val first = DesktopCoreConfig(dir)
        val again = DesktopCoreConfig(dir)
        // Two configs on the same folder agree, so the key and port are created once and then read
        // back from core.properties.
        assertEquals(first.apiKey, again.apiKey)
        assertEquals(first.port, again.port)
        assertEquals(32, first.apiKey.length)
        val file = File(dir, "core.properties")
        // Corrupts only the port entry; the next config must keep the key and choose a port in
        // 1..65535.
        file.writeText(file.readText().replace(Regex("port=\\d+"), "port=abc"))
        val fixed = DesktopCoreConfig(dir)
        assertEquals(first.apiKey, fixed.apiKey)
        assertTrue(fixed.port in 1..65535)
        assertEquals("http://127.0.0.1:${fixed.port}", fixed.baseUrl)
    }

    @Test
    fun `update check reports only a newer version and survives an unreachable source`() {
        // Port 0 lets the OS pick a free port on the loopback address.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        // body is read on each request, so changing it between checks shows that each check
        // fetches again.
        var body = "1.3.0"
        server.createContext("/version.txt") { exchange ->
            val bytes = body.toByteArray()
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        try {
            val source = HttpVersionSource("http://127.0.0.1:${server.address.port}/version.txt")
            assertEquals("1.3.0", UpdateChecker(source, HostOs.Other, "1.2.9").check())
            assertNull(UpdateChecker(source, HostOs.Other, "1.3.0").check())
            body = "windows=2.0.0\nlinux=1.2.0\n"
            assertEquals("2.0.0", UpdateChecker(source, HostOs.Windows, "1.2.0").check())
            // HostOs.Other reads the linux line, and 1.2.0 is not newer than 1.2.0, so no update
            // is reported.
            assertNull(UpdateChecker(source, HostOs.Other, "1.2.0").check())
        } finally {
            server.stop(0)
        }
        // The server is stopped by now, so the fetch fails and check returns null instead of
        // throwing.
        val unreachable = HttpVersionSource("http://127.0.0.1:${server.address.port}/version.txt")
        assertNull(UpdateChecker(unreachable, HostOs.Other, "1.0.0").check())
    }

    @Test
    fun `mac autostart writes and removes its launch agent`() {
        val dir = tempDir()
        val autostart = MacAutostart("/Applications/MeshSync.app/Contents/MacOS/MeshSync", dir)
        assertFalse(autostart.isEnabled)
        autostart.setEnabled(true)
        assertTrue(autostart.isEnabled)
        // The launch agent file is named by MacAutostart.LABEL inside the given folder, and it
        // must name the executable and pass --minimized.
        val plist = File(dir, "${MacAutostart.LABEL}.plist").readText()
        assertTrue("<string>/Applications/MeshSync.app/Contents/MacOS/MeshSync</string>" in plist)
        assertTrue("<string>--minimized</string>" in plist)
        autostart.setEnabled(false)
        assertFalse(autostart.isEnabled)
    }

    @Test
    fun `windows autostart sends the reg commands for the run key`() {
        val calls = mutableListOf<List<String>>()
        // The fake runner records each argument list and answers 1 to query and 0 to everything
        // else, so the run value looks absent and isEnabled reads false.
        val autostart = WindowsAutostart("C:\\MeshSync\\MeshSync.exe") { args -> calls += args; if (args[0] == "query") 1 else 0 }
        assertFalse(autostart.isEnabled)
        autostart.setEnabled(true)
        autostart.setEnabled(false)
        val key = "HKCU\\Software\\Microsoft\\Windows\\CurrentVersion\\Run"
        // Calls arrive in order: the query from isEnabled, the add from enabling, then the delete
        // from disabling.
        assertEquals(listOf("query", key, "/v", "MeshSync"), calls[0])
        assertEquals(
            listOf("add", key, "/v", "MeshSync", "/t", "REG_SZ", "/d", "\"C:\\MeshSync\\MeshSync.exe\" --minimized", "/f"),
            calls[1],
        )
        assertEquals(listOf("delete", key, "/v", "MeshSync", "/f"), calls[2])
        // No autostart is offered for the Other OS or when the executable path is null.
        assertEquals(NoAutostart, Autostart.forCurrentOs(HostOs.Other, "/usr/bin/meshsync"))
        assertEquals(NoAutostart, Autostart.forCurrentOs(HostOs.Windows, null))
    }

    @Test
    fun `preferences keep each value across instances`() {
        val dir = tempDir()
        val prefs = DesktopAppPreferences(dir)
        // Defaults before anything is written: auto-accept is on and the last-seen release note
        // version is empty.
        assertTrue(prefs.autoAcceptKnownFolders.value)
        assertEquals("", prefs.lastSeenReleaseNotes.value)
        prefs.setAutoAcceptKnownFolders(false)
        prefs.setThemeMode(ThemeMode.entries.last())
        prefs.setOnboardingCompleted(true)
        prefs.setLastSeenReleaseNotes("1.2.0")
        prefs.autostartInitialized = true
        val tag = com.zenbefen.meshsync.core.domain.preferences.AppLanguages.supported.first()
        prefs.setLanguageTag(tag)
        val again = DesktopAppPreferences(dir)
        assertFalse(again.autoAcceptKnownFolders.value)
        assertEquals(ThemeMode.entries.last(), again.themeMode.value)
        assertTrue(again.onboardingCompleted.value)
        assertEquals("1.2.0", again.lastSeenReleaseNotes.value)
        assertTrue(again.autostartInitialized)
        assertEquals(tag, again.languageTag.value)
        // Setting null clears the stored tag, so a later instance reads null instead of the old
        // tag.
        again.setLanguageTag(null)
        assertNull(DesktopAppPreferences(dir).languageTag.value)
    }

    @Test
    fun `tray status follows the core state`() {
        assertEquals(TrayStatus.Running, TrayStatus.of(CoreState.Running))
        assertEquals(TrayStatus.Starting, TrayStatus.of(CoreState.Starting))
        assertEquals(TrayStatus.Paused, TrayStatus.of(CoreState.Stopped))
        assertEquals(TrayStatus.Missing, TrayStatus.of(CoreState.BinaryMissing))
        assertEquals(TrayStatus.Failed, TrayStatus.of(CoreState.Failed("x")))
        // Both Failed and StoragePermissionMissing show as Failed, while Stopped shows as Paused.
        assertEquals(TrayStatus.Failed, TrayStatus.of(CoreState.StoragePermissionMissing))
        assertTrue(TrayStatus.Starting.canPause)
        assertFalse(TrayStatus.Paused.canPause)
    }
}
