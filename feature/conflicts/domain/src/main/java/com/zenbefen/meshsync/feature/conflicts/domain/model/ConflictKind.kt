package com.zenbefen.meshsync.feature.conflicts.domain.model

/** Content kind of a conflict: TEXT, IMAGE or BINARY. */
enum class ConflictKind { TEXT, IMAGE, BINARY }
