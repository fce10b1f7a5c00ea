/*
 * Resolves relative paths under this module's composeResources folder, either reading the file's
 * bytes in a suspending call or returning its URI; the nested objects group the resource kinds.
 */
package com.zenbefen.meshsync.feature.settings.presentation.resources

import org.jetbrains.compose.resources.getResourceUri
import org.jetbrains.compose.resources.readResourceBytes

object Res {
  suspend fun readBytes(path: String): ByteArray = readResourceBytes(
      "composeResources/com.zenbefen.meshsync.feature.settings.presentation.resources/$path"
  )

  fun getUri(path: String): String =
      getResourceUri("composeResources/com.zenbefen.meshsync.feature.settings.presentation.resources/$path"
      )

  object drawable

  object string

  object array

  object plurals

  object font
}
