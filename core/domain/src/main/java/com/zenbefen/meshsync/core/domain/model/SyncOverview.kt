package com.zenbefen.meshsync.core.domain.model

import kotlin.time.Instant

/**
 * Visão geral do estado da sincronização deste dispositivo.
 */
data class SyncOverview(
    /** A identificação própria do dispositivo. */
    val myId: DeviceId,
    /** O nome amigável que este dispositivo deu a si mesmo. */
    val myName: String,
    /** A versão do software em execução. */
    val version: String,
    /** Os dispositivos de confiança do grupo. */
    val devices: List<Device>,
    /** As pastas publicadas. */
    val folders: List<Folder>,
    /** Os convites de conexão ainda não decididos. */
    val pendingDevices: List<PendingDevice>,
    /** Os pedidos de compartilhamento de pasta ainda não decididos. */
    val pendingFolders: List<PendingFolder>,
    /** O último instante de atividade conhecido, ou `null` se ainda não houve. */
    val lastSync: Instant?,
    /** Ofertas de pasta recusadas; vazia por padrão. */
    val declinedFolders: List<DeclinedFolderOffer> = emptyList(),
)
