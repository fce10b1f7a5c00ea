/*
 * Names the four screen phases the text resolver moves through.
 */
package com.zenbefen.meshsync.feature.conflicts.presentation.text

internal enum class ResolverPhase { LOADING, NOT_FOUND, READY, DONE }
