/*
 * Holds replaceable failure texts; exited formats an exit code into its message.
 */
package com.zenbefen.meshsync.desktop.core

class CoreMessages(
    val exited: (exitCode: Int) -> String = { "Syncthing stopped unexpectedly (exit code $it)" },
    val startTimeout: String = "Syncthing did not start in time",
)
