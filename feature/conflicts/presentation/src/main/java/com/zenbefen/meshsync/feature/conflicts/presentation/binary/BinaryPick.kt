package com.zenbefen.meshsync.feature.conflicts.presentation.binary

/** Escolha do usuário para um conflito binário. */
enum class BinaryPick { FIRST, SECOND, BOTH }
