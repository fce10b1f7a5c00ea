/*
 * Gives this module's Compose resources a single entry point that reads file bytes or builds URIs
 * under the module's own resource folder.
 */
package com.zenbefen.meshsync.feature.onboarding.presentation.resources

import org.jetbrains.compose.resources.ExperimentalResourceApi
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.readResourceBytes
import org.jetbrains.compose.resources.getResourceUri

@OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
internal object Res {
  /**
   * The path is appended unchanged to the fixed prefix, so it must be relative; this call suspends
   * while reading.
   */
  suspend fun readBytes(path: String): ByteArray =
    readResourceBytes("composeResources/com.zenbefen.meshsync.feature.onboarding.presentation.resources/" + path)

  fun getUri(path: String): String =
    getResourceUri("composeResources/com.zenbefen.meshsync.feature.onboarding.presentation.resources/" + path)

  /**
   * Empty holder objects that the generated accessors attach to.
   */
  object string

  object drawable

  object array

  object plurals

  object font
}
