/*
 * A choice of the first side, the second side or both; Hunk stores it as nullable.
 */
package com.zenbefen.meshsync.feature.conflicts.presentation.text

internal enum class Pick { FIRST, SECOND, BOTH }
