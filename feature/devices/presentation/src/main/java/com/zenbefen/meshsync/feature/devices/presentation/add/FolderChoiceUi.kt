/*
 * Carries one folder option's id, display label and checked state.
 */
package com.zenbefen.meshsync.feature.devices.presentation.add

data class FolderChoiceUi(
    val id: String,
    val label: String,
    val checked: Boolean,
)
