/*
 * Watches the repository overview together with the auto-accept preference and writes each known
 * folder offer's merged device list back through the repository. start() launches one collector on
 * the injected scope. That collector prunes the attempted key set to the offers it has just
 * received, then runs accept on each one.
 */
package com.zenbefen.meshsync.core.data.repository

import com.zenbefen.meshsync.core.domain.model.KnownFolderOffer
import com.zenbefen.meshsync.core.domain.model.knownFolderOffers
import com.zenbefen.meshsync.core.domain.preferences.AppPreferences
import com.zenbefen.meshsync.core.domain.repository.SyncthingRepository
import com.zenbefen.meshsync.core.domain.util.Result

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

/**
 * Joins known folders automatically. For each [KnownFolderOffer] in the latest overview it adds
 * the offering devices to the folder's share list. Failures are not reported; the offer's keys
 * are released so it can be tried again on a later emission.
 */
class FolderOfferAutoAccepter(
    private val repository: SyncthingRepository,
    private val preferences: AppPreferences,
    private val scope: CoroutineScope,
) {
    /**
     * Has no replay, so a collector sees only offers accepted after it subscribes. With no
     * collectors, an emission is dropped.
     */
    private val _accepted = MutableSharedFlow<KnownFolderOffer>(extraBufferCapacity = 8)
    val accepted: SharedFlow<KnownFolderOffer> = _accepted

    /** Folder/device keys already attempted, so a repeatedly-emitted overview isn't re-applied. */
    private val attempted = mutableSetOf<String>()

    /** Launches a collector that reacts to the preference flipping on as well as new offers. */
    fun start() {
        scope.launch {
            // combine emits once both flows have produced a value, then again whenever either
            // changes. A disabled preference yields an empty list, which also clears attempted, so
            // switching the preference back on retries every offer.
            combine(
                repository.overview,
                preferences.autoAcceptKnownFolders,
            ) { overview, enabled ->
                if (!enabled) emptyList()
                else overview?.knownFolderOffers() ?: emptyList()
            }.collect { offers ->
                // Forget keys that are no longer offered so they can be retried if offered again.
                attempted.retainAll(offers.flatMap { offer -> offer.keys() }.toSet())
                // Offers are handled one after another, each waiting on its repository call before
                // the next starts.
                offers.forEach { offer -> accept(offer) }
            }
        }
    }

    private suspend fun accept(offer: KnownFolderOffer) {
        val keys = offer.keys()
        // addAll is true if at least one key is new. So an offer already holding key f/A is
        // applied again once device B adds f/B.
        if (!attempted.addAll(keys)) return

        // Preserve the folder's existing members and add every offering device.
        val members = (offer.folder.deviceIds + offer.devices.map { it.id }).distinct()
        when (repository.setFolderDevices(offer.folder.id, members)) {
            is Result.Success -> _accepted.emit(offer)
            is Result.Failure -> attempted.removeAll(keys.toSet())
        }
    }

    /**
     * Builds one key per offering device, so a folder offered by two devices yields two keys.
     */
    private fun KnownFolderOffer.keys(): List<String> = devices.map { "${folder.id}/${it.id.value}" }
}
