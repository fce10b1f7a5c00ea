package com.zenbefen.meshsync.desktop

/**
 * Runs one Windows registry command and reports its exit code.
 */
fun interface RegistryRunner {
    /** Runs `args` and returns the command's exit code. */
    fun run(args: List<String>): Int
}
