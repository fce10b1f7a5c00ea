package com.zenbefen.meshsync.feature.conflicts.domain.model

/** Which of the two sides of a conflict: the current version or the conflict copy. */
enum class VersionSide { CURRENT, COPY }
