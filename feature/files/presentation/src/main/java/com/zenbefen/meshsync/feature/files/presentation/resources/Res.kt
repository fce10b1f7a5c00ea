/*
 * Res builds the location of this module's compose resources, turning a relative path into the
 * file's bytes or its platform URI.
 */
package com.zenbefen.meshsync.feature.files.presentation.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.getResourceUri
import org.jetbrains.compose.resources.readResourceBytes

/**
 * Both functions join path to the same fixed prefix by plain concatenation, adding no separator
 * and making no checks. readBytes suspends while the bytes are read.
 */
public object Res {
    /**
     * Reads the raw bytes of a file stored under this module's compose resources directory.
     */
    @OptIn(InternalResourceApi::class)
    public suspend fun readBytes(path: String): ByteArray = readResourceBytes(
        "composeResources/com.zenbefen.meshsync.feature.files.presentation.resources/" + path
    )

    /**
     * Returns the platform URI of a file stored under this module's compose resources directory.
     */
    @OptIn(InternalResourceApi::class)
    public fun getUri(path: String): String = getResourceUri(
        "composeResources/com.zenbefen.meshsync.feature.files.presentation.resources/" + path
    )

    /**
     * These objects are empty and have no members, but each gives one resource kind its own name
     * under Res.
     */
    public object drawable

    public object string

    public object array

    public object plurals

    public object font
}
