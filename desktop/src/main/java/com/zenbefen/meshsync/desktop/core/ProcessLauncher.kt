/*
 * Starts the core process from a command plus extra environment; the System launcher merges stderr
 * into stdout and adds the variables on top of the inherited environment.
 */
package com.zenbefen.meshsync.desktop.core

fun interface ProcessLauncher {
    fun launch(command: List<String>, environment: Map<String, String>): Process

    companion object {
        val System: ProcessLauncher = ProcessLauncher { command, environment ->
            val builder = ProcessBuilder(command).redirectErrorStream(true)
            builder.environment().putAll(environment)
            builder.start()
        }
    }
}
