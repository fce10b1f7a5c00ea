/*
 * A plain enum of four origin tags for a line, with no behaviour.
 */
package com.zenbefen.meshsync.feature.conflicts.presentation.text

internal enum class LineOrigin { COMMON, FIRST, SECOND, PENDING }
