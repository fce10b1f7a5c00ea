/*
 * Implements the platform actions for desktop JVMs with Swing and OS processes. Folder picking
 * opens a directory chooser in the system look, sharing reveals files in the file manager, and
 * URLs go to the default handler. Commands come from the companion functions and are started with
 * ProcessBuilder, with launch failures swallowed by runCatching. Storage access is always reported
 * as granted, and QR scanning always returns null.
 */
package com.zenbefen.meshsync.desktop

import com.zenbefen.meshsync.core.presentation.PlatformActions
import java.io.File
import javax.swing.JFileChooser
import javax.swing.SwingUtilities
import javax.swing.UIManager

/** Desktop JVM counterpart of the Android `PlatformActions`. */
class DesktopPlatformActions(
    private val os: HostOs = HostOs.current(),
) : PlatformActions {

    override fun scanQrCode(onResult: (String?) -> Unit) {
        // No camera capture on desktop, so there is never a scanned result.
        onResult(null)
    }

    override fun pickFolder(onResult: (String?) -> Unit) {
        // Swing dialogs must be created on the event dispatch thread.
        SwingUtilities.invokeLater {
            // The look and feel is set each time before the chooser is built so the dialog matches
            // the host; if that fails, the current look stays.
            runCatching { UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName()) }
            val chooser = JFileChooser(defaultFolderRoot)
            chooser.fileSelectionMode = JFileChooser.DIRECTORIES_ONLY
            chooser.dialogTitle = null
            // showOpenDialog blocks on the event thread until the dialog closes; cancel or error
            // yields null, which is passed to onResult.
            val selected = if (chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
                chooser.selectedFile.absolutePath
            } else {
                null
            }
            onResult(selected)
        }
    }

    override val defaultFolderRoot: String = System.getProperty("user.home")

    override fun requestStorageAccess() = Unit

    override fun hasStorageAccess(): Boolean = true

    override fun shareFiles(paths: List<String>) {
        // An empty list, or several paths whose first has no parent, produces no command, and
        // nothing is started.
        revealCommand(paths, os)?.let { command ->
            runCatching { ProcessBuilder(command).start() }
        }
    }

    /** Opens a URL with the host's default handler. */
    fun openUrl(url: String) {
        runCatching { ProcessBuilder(openUrlCommand(url, os)).start() }
    }

    companion object {
        /** Hands a URL to the host's default browser, never through a shell interpreter. */
        fun openUrlCommand(url: String, os: HostOs): List<String> = when (os) {
            HostOs.MacOs -> listOf("open", url)
            HostOs.Windows -> listOf("rundll32", "url.dll,FileProtocolHandler", url)
            HostOs.Other -> listOf("xdg-open", url)
        }

        /**
         * Arguments for the OS file manager: select the single item, or open the parent
         * directory of the first of several.
         */
        fun revealCommand(paths: List<String>, os: HostOs): List<String>? {
            if (paths.isEmpty()) return null
            val app = when (os) {
                HostOs.MacOs -> "open"
                HostOs.Windows -> "explorer.exe"
                HostOs.Other -> "xdg-open"
            }

            if (paths.size == 1) {
                val absolutePath = File(paths.single()).absolutePath
                // open -R highlights the item. For explorer.exe, the /select, switch and the path
                // are joined into one argument, e.g. /select,C:\data\a.txt.
                if (os == HostOs.MacOs) return listOf(app, "-R", absolutePath)
                // xdg-open has no select switch: it opens the item's folder.
                if (os == HostOs.Other) return File(absolutePath).parentFile?.path?.let { listOf(app, it) }
                return listOf(app, "/select,$absolutePath")
            }

            // With several paths, only the first one's parent is opened; for example, [/x/a.txt,
            // /y/b.txt] opens /x.
            return File(paths.first()).absoluteFile.parentFile?.path?.let { listOf(app, it) }
        }
    }
}
