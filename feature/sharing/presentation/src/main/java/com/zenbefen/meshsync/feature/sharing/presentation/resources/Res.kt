/*
 * Resolves this module's resources by adding its own resource directory in front of a relative
 * path. The result is then used either to read the file's bytes or to build its URI.
 */
package com.zenbefen.meshsync.feature.sharing.presentation.resources

import org.jetbrains.compose.resources.ExperimentalResourceApi
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.getResourceUri
import org.jetbrains.compose.resources.readResourceBytes

@OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
internal object Res {
  /**
   * The path is appended as given, so "files/a.txt" becomes the module directory followed by
   * "files/a.txt".
   */
  public suspend fun readBytes(path: String): ByteArray =
      readResourceBytes("composeResources/com.zenbefen.meshsync.feature.sharing.presentation.resources/" + path)

  public fun getUri(path: String): String =
      getResourceUri("composeResources/com.zenbefen.meshsync.feature.sharing.presentation.resources/" + path)

  /**
   * These are empty objects that group resources by kind and have no members of their own.
   */
  public object drawable

  internal object string

  public object array

  internal object plurals

  public object font
}
