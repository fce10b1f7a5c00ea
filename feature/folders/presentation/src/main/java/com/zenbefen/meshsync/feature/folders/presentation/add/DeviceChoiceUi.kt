/*
 * Immutable row of a device pick list, holding its checked state.
 */
package com.zenbefen.meshsync.feature.folders.presentation.add

data class DeviceChoiceUi(val id: String, val name: String, val checked: Boolean)
