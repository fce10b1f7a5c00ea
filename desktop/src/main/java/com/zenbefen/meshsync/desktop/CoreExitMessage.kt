/*
 * Builds a localized message from the core_exit string resource, filling in the exit code as text.
 */
package com.zenbefen.meshsync.desktop

import com.zenbefen.meshsync.desktop.resources.Res
import com.zenbefen.meshsync.desktop.resources.core_exit
import org.jetbrains.compose.resources.getString

internal suspend fun coreExitMessage(code: Int): String =
    getString(Res.string.core_exit, code.toString())
