/*
 * Names the four screen phases the text resolver moves through.
 */
package com.zenbefen.meshsync.feature.conflicts.presentation.text

enum class ResolverPhase { LOADING, NOT_FOUND, READY, DONE }
