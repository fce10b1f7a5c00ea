/*
 * Checks that toUiText turns every DataError constant into a resource-backed text with the
 * expected string key, and that each key resolves to non-blank text.
 */
package com.zenbefen.meshsync.core.presentation

import com.zenbefen.meshsync.core.domain.util.DataError
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.test.runTest

class DataErrorToUiTextTest {
    private val expected: Map<DataError, String> = mapOf(
        DataError.Remote.CORE_UNAVAILABLE to "error_core_unavailable",
        DataError.Remote.UNAUTHORIZED to "error_unauthorized",
        DataError.Remote.BAD_REQUEST to "error_bad_request",
        DataError.Remote.SERVER_ERROR to "error_server",
        DataError.Remote.SERIALIZATION to "error_unknown",
        DataError.Remote.UNKNOWN to "error_unknown",
        DataError.Local.NOT_FOUND to "error_not_found",
        DataError.Local.PERMISSION_DENIED to "error_permission",
        DataError.Local.FILE_CHANGED to "error_file_changed",
        DataError.Local.INVALID_NAME to "error_invalid_name",
        DataError.Local.ALREADY_EXISTS to "error_already_exists",
        DataError.Local.INTO_ITSELF to "error_into_itself",
        DataError.Local.IO to "error_io",
        DataError.Local.UNKNOWN to "error_io",
    )

    @Test
    fun everyErrorMapsToItsMessage() = runTest {
        // The map's keys are distinct, so equal sizes mean the table covers every Remote and Local
        // constant; adding a constant without a row fails here.
        assertEquals(DataError.Remote.entries.size + DataError.Local.entries.size, expected.size)
        for ((error, key) in expected) {
            val text = error.toUiText()
            // The cast fails the test if an error maps to anything other than UiText.Resource, and
            // the error itself is the assertion message.
            assertEquals(key, (text as UiText.Resource).id.key, "$error")
            assertTrue(text.asStringAsync().isNotBlank(), "$error")
        }
    }
}
