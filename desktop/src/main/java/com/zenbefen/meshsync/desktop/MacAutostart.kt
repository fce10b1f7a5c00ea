/*
 * Turns login autostart on or off by writing or deleting a launchd LaunchAgent plist. The file's
 * existence is the only state: isEnabled checks for it, setEnabled creates or removes it, and
 * plistXml builds its content from the launcher path.
 */
package com.zenbefen.meshsync.desktop

import java.io.File

/**
 * [Autostart] for the macOS `.app`: installs a per-user LaunchAgent at
 * `~/Library/LaunchAgents/com.example.meshsync.plist`, which launchd loads at next login.
 */
class MacAutostart(
    private val launcher: String,
    private val launchAgentsDir: File = File(System.getProperty("user.home"), "Library/LaunchAgents"),
) : Autostart {

    private val plist: File get() = File(launchAgentsDir, "$LABEL.plist")

    override val isEnabled: Boolean get() = plist.exists()

    override fun setEnabled(enabled: Boolean) {
        if (enabled) {
            // The folder must exist before writeText, which fails on a missing parent; mkdirs is
            // harmless when it already exists.
            launchAgentsDir.mkdirs()
            plist.writeText(plistXml(launcher))
        } else {
            // Deleting a file that is already absent just returns false, so disabling twice is
            // harmless.
            plist.delete()
        }
    }

    companion object {
        const val LABEL = "com.example.meshsync"

        fun plistXml(launcher: String): String = """
            |<?xml version="1.0" encoding="UTF-8"?>
            |<!DOCTYPE plist PUBLIC "-//Apple//DTD PLIST 1.0//EN" "http://www.apple.com/DTDs/PropertyList-1.0.dtd">
            |<plist version="1.0">
            |<dict>
            |    <key>Label</key>
            |    <string>$LABEL</string>
            |    <key>ProgramArguments</key>
            |    <array>
            |        <string>${escapeXml(launcher)}</string>
            |        <string>${Autostart.MINIMIZED_FLAG}</string>
            |    </array>
            |    <key>RunAtLoad</key>
            |    <true/>
            |    <key>ProcessType</key>
            |    <string>Interactive</string>
            |</dict>
            |</plist>
            |
        """.trimMargin()

        /**
         * Ampersands are escaped first so the entities added afterwards are not escaped again,
         * e.g. a&<b becomes a&amp;&lt;b.
         */
        private fun escapeXml(value: String): String =
            value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
    }
}
