package com.zenbefen.meshsync.feature.conflicts.domain

/** Caminhos para binários: nada a mesclar. */
enum class BinaryChoice { KEEP_CURRENT, KEEP_COPY, KEEP_BOTH }
