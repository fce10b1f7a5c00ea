package com.zenbefen.meshsync.feature.devices.presentation.list

/** One folder of the pending drill-down, with its pending files. */
data class PendingFolderUi(val label: String, val files: List<PendingFileUi>)
