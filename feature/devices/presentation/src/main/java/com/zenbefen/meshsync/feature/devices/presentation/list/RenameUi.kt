/*
 * Holds the edited name and decides from it whether saving is allowed.
 */
package com.zenbefen.meshsync.feature.devices.presentation.list

/** The rename-device flow: the device being renamed, the text being edited. */
data class RenameUi(val device: DeviceUi, val input: String) {
    /**
     * Input made only of whitespace, such as "  ", keeps saving disabled.
     */
    val canSave get() = input.isNotBlank()
}
