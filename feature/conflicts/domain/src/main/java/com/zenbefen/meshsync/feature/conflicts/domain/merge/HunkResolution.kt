package com.zenbefen.meshsync.feature.conflicts.domain.merge

/** Escolha do usuário para um trecho divergente. */
enum class HunkResolution { CURRENT, COPY, BOTH_CURRENT_FIRST, BOTH_COPY_FIRST }
