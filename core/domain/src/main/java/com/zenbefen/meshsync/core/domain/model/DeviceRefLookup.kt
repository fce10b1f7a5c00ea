/*
 * Resolves a short device id to a DeviceRef by checking this device first, then the trusted peers
 * in list order, and taking the first match.
 */
package com.zenbefen.meshsync.core.domain.model

/**
 * Acha o dispositivo citado por um [shortId] dentro desta visão, devolvendo
 * quem ele é ([DeviceRef]) — ou `null` se [shortId] for `null` ou desconhecido.
 * Casa com este próprio dispositivo (`myId`, marcado como eu) ou com um peer
 * de confiança.
 */
fun SyncOverview.deviceRef(shortId: String?): DeviceRef? = when {
    shortId == null -> null
    // Checked before the peers, so a peer that shares my short id resolves to me.
    shortId == myId.short -> DeviceRef(myId, myName, isLocal = true)
    else -> devices.firstOrNull { it.id.short == shortId }?.let { d ->
        DeviceRef(id = d.id, name = d.name, isLocal = false)
    }
}
