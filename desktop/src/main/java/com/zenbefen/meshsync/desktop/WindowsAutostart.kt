/*
 * Switches launch-at-login by adding, querying or deleting one value under the current user's Run
 * key with the reg tool. Every call goes through RegistryRunner, whose default returns reg's exit
 * code.
 */
package com.zenbefen.meshsync.desktop

/** Windows autostart via the per-user Run key. [launchCommand] is the installed exe path. */
class WindowsAutostart(
    private val launchCommand: String,
    private val registry: RegistryRunner = RegistryRunner { args ->
        val proc = ProcessBuilder(listOf("reg") + args).redirectErrorStream(true).start()
        /**
         * Merged output is drained before waitFor, so a full pipe cannot stall the child.
         */
        proc.inputStream.readBytes()
        proc.waitFor()
    },
) : Autostart {

    override val isEnabled: Boolean
        get() = registry.run(listOf("query", RUN_KEY, "/v", VALUE_NAME)) == 0

    override fun setEnabled(enabled: Boolean) {
        if (enabled) {
            registry.run(
                listOf(
                    "add", RUN_KEY, "/v", VALUE_NAME, "/t", "REG_SZ",
                    "/d", "\"$launchCommand\" ${Autostart.MINIMIZED_FLAG}", "/f",
                ),
            )
        } else {
            registry.run(listOf("delete", RUN_KEY, "/v", VALUE_NAME, "/f"))
        }
    }

    private companion object {
        const val RUN_KEY = "HKCU\\Software\\Microsoft\\Windows\\CurrentVersion\\Run"
        const val VALUE_NAME = "MeshSync"
    }
}
