package com.zenbefen.meshsync.core.domain.model

import kotlin.time.Instant

/**
 * Uma oferta de pasta ainda não decidida: a pasta que um peer quer compartilhar
 * comigo.
 */
data class PendingFolder(
    /** A identificação da pasta oferecida. */
    val folderId: String,
    /** O rótulo da pasta, como o peer a chama. */
    val label: String,
    /** O dispositivo que ofereceu a pasta. */
    val offeredBy: DeviceId,
    /** O nome amigável de quem ofereceu. */
    val offeredByName: String,
    /** Quando a oferta chegou, ou `null` se não sei. */
    val time: Instant?,
)
