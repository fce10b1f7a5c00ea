package com.zenbefen.meshsync.feature.conflicts.domain

/** As duas versões (atual e cópia) lidas do disco, com o fingerprint que as identifica. */
data class TextVersions(
    val current: String,
    val copy: String,
    val fingerprint: String,
)
