/*
 * Makes the window visible once any show request has been counted; it never hides it.
 */
package com.zenbefen.meshsync.desktop

import androidx.compose.runtime.MutableState

internal fun showWindowOnRequest(
    showRequests: MutableState<Int>,
    windowVisibleState: MutableState<Boolean>,
) {
    if (showRequests.value > 0) {
        windowVisibleState.value = true
    }
}
