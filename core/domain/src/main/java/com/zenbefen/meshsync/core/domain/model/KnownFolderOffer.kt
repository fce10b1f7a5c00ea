package com.zenbefen.meshsync.core.domain.model

/** A folder together with the devices associated with it. */
data class KnownFolderOffer(val folder: Folder, val devices: List<Device>)
