package com.zenbefen.meshsync.feature.folders.presentation.list

/**
 * Uma oferta de compartilhamento de pasta vinda de outro dispositivo. [deviceName] é o
 * nome legível do remetente identificado por [deviceId].
 */
data class FolderOfferUi(
    val folderId: String,
    val label: String,
    val deviceId: String,
    val deviceName: String,
)
