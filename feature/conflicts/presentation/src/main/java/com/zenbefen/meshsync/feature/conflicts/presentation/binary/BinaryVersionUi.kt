package com.zenbefen.meshsync.feature.conflicts.presentation.binary

import com.zenbefen.meshsync.feature.conflicts.presentation.common.VersionUi

/** Uma versão apresentada ao usuário: metadados + preview opcional. */
data class BinaryVersionUi(
    val version: VersionUi,
    val preview: ImagePreview?,
)
