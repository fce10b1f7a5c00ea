/*
 * Groups this module's resource accessors and reads raw files by path. Both readBytes and getUri
 * prepend the module's resource directory, so callers pass a relative path such as
 * "font/chakrapetch_bold.ttf".
 */
package com.zenbefen.meshsync.core.designsystem.resources

import org.jetbrains.compose.resources.ExperimentalResourceApi
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.getResourceUri
import org.jetbrains.compose.resources.readResourceBytes

object Res {
  @OptIn(InternalResourceApi::class)
  suspend fun readBytes(path: String): ByteArray =
      readResourceBytes("composeResources/com.zenbefen.meshsync.core.designsystem.resources/" + path)

  @OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
  fun getUri(path: String): String =
      getResourceUri("composeResources/com.zenbefen.meshsync.core.designsystem.resources/" + path)

  /**
   * These objects hold no members; accessors such as Res.font.chakrapetch_bold attach to them as
   * extension properties.
   */
  public object drawable

  public object string

  public object array

  public object plurals

  public object font
}
