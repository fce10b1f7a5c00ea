/*
 * Converts a domain error code into deferred UI text by wrapping the matching string resource in
 * UiText.Resource, so the text is resolved later, where resources are available. Remote codes
 * concern the core and its responses, and local codes concern file operations on the device.
 * Several codes deliberately collapse onto one shared message.
 */
package com.zenbefen.meshsync.core.presentation

import com.zenbefen.meshsync.core.domain.util.DataError
import com.zenbefen.meshsync.core.presentation.resources.Res
import com.zenbefen.meshsync.core.presentation.resources.error_already_exists
import com.zenbefen.meshsync.core.presentation.resources.error_bad_request
import com.zenbefen.meshsync.core.presentation.resources.error_core_unavailable
import com.zenbefen.meshsync.core.presentation.resources.error_file_changed
import com.zenbefen.meshsync.core.presentation.resources.error_invalid_name
import com.zenbefen.meshsync.core.presentation.resources.error_into_itself
import com.zenbefen.meshsync.core.presentation.resources.error_io
import com.zenbefen.meshsync.core.presentation.resources.error_not_found
import com.zenbefen.meshsync.core.presentation.resources.error_permission
import com.zenbefen.meshsync.core.presentation.resources.error_server
import com.zenbefen.meshsync.core.presentation.resources.error_unauthorized
import com.zenbefen.meshsync.core.presentation.resources.error_unknown

/**
 * Maps a [DataError] to the UI text shown for it. Every `Remote` and `Local` code is covered, so the
 * `when` stays exhaustive.
 */
fun DataError.toUiText(): UiText = UiText.Resource(
    when (this) {
        // An unreachable core gets its own message, distinct from a request the core rejected or
        // failed on.
        DataError.Remote.CORE_UNAVAILABLE -> Res.string.error_core_unavailable
        DataError.Remote.UNAUTHORIZED -> Res.string.error_unauthorized
        DataError.Remote.BAD_REQUEST -> Res.string.error_bad_request
        DataError.Remote.SERVER_ERROR -> Res.string.error_server
        // Decoding failures and unclassified remote errors share one generic message.
        DataError.Remote.SERIALIZATION, DataError.Remote.UNKNOWN -> Res.string.error_unknown
        // Local codes start here and describe file operations on this device.
        DataError.Local.NOT_FOUND -> Res.string.error_not_found
        DataError.Local.PERMISSION_DENIED -> Res.string.error_permission
        DataError.Local.FILE_CHANGED -> Res.string.error_file_changed
        DataError.Local.INVALID_NAME -> Res.string.error_invalid_name
        DataError.Local.ALREADY_EXISTS -> Res.string.error_already_exists
        DataError.Local.INTO_ITSELF -> Res.string.error_into_itself
        // Low-level I/O failures and unclassified local errors share one message, so an unknown
        // local error reads as an I/O problem rather than as the generic unknown text.
        DataError.Local.IO, DataError.Local.UNKNOWN -> Res.string.error_io
    },
)
