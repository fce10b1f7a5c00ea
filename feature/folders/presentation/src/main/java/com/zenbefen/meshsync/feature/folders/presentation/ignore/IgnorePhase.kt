/*
 * Lifecycle of the screen's data; LOAD_ERROR pairs with OnRetry.
 */
package com.zenbefen.meshsync.feature.folders.presentation.ignore

enum class IgnorePhase { LOADING, READY, LOAD_ERROR }
