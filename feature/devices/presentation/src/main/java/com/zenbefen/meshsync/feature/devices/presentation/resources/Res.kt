/*
 * Resolves this module's resources by putting one fixed composeResources directory in front of a
 * caller's relative path and handing the result to the Compose resources library, either for the
 * file's bytes or for its URI.
 */
package com.zenbefen.meshsync.feature.devices.presentation.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.getResourceUri
import org.jetbrains.compose.resources.readResourceBytes

public object Res {
    @OptIn(InternalResourceApi::class)
    public suspend fun readBytes(path: String): ByteArray =
        readResourceBytes("composeResources/com.zenbefen.meshsync.feature.devices.presentation.resources/$path")

    @OptIn(InternalResourceApi::class)
    public fun getUri(path: String): String =
        getResourceUri("composeResources/com.zenbefen.meshsync.feature.devices.presentation.resources/$path")

    public object drawable
    public object string
    public object array

    public object plurals
    public object font
}
