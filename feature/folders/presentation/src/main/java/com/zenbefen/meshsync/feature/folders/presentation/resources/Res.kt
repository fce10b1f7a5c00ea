/*
 * Groups resource accessors under Res, with nested objects naming each resource kind, and resolves
 * raw files by path.
 */
package com.zenbefen.meshsync.feature.folders.presentation.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.getResourceUri
import org.jetbrains.compose.resources.readResourceBytes

public object Res {



    public object drawable



    public object string



    public object array



    public object plurals



    public object font

    /**
     * Both functions prepend the module's composeResources directory, so a path is relative to
     * that root.
     */
    @OptIn(InternalResourceApi::class) public suspend fun readBytes(path: String): ByteArray = readResourceBytes("composeResources/com.zenbefen.meshsync.feature.folders.presentation.resources/$path")

    @OptIn(InternalResourceApi::class) public fun getUri(path: String): String = getResourceUri("composeResources/com.zenbefen.meshsync.feature.folders.presentation.resources/$path")

}
