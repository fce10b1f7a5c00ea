/*
 * Res resolves resource paths under one fixed composeResources prefix, either reading their bytes
 * or giving their URI; the nested objects are empty.
 */
package com.zenbefen.meshsync.desktop.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.getResourceUri
import org.jetbrains.compose.resources.readResourceBytes

@OptIn(InternalResourceApi::class)
object Res {
  @OptIn(InternalResourceApi::class)
  suspend fun readBytes(path: String): ByteArray = readResourceBytes("composeResources/com.zenbefen.meshsync.desktop.resources/$path")

  fun getUri(path: String): String = getResourceUri("composeResources/com.zenbefen.meshsync.desktop.resources/$path")

  internal object drawable

  internal object string

  internal object array

  internal object plurals

  internal object font
}
