/*
 * Exposes name-keyed lookup maps of Compose resources, one per resource kind, as extension
 * properties on Res. Each getter returns a private map that is built once on first access and then
 * cached. Only the string map is handed to a collector call; the drawable, string-array, plural
 * and font maps start empty.
 */
package com.zenbefen.meshsync.feature.onboarding.presentation.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.StringArrayResource
import org.jetbrains.compose.resources.StringResource

internal val Res.allDrawableResources: Map<String, DrawableResource>
    get() = allDrawableResourceMap

/**
 * Mutable map exposed only through the read-only Map type; callers see an empty map unless
 * something else fills it.
 */
private val allDrawableResourceMap: Map<String, DrawableResource> by lazy { mutableMapOf() }

internal val Res.allStringResources: Map<String, StringResource>
    get() = allStringResourceMap

/**
 * The map is passed to the collector before being returned, so its contents are whatever that one
 * call puts there.
 */
private val allStringResourceMap: Map<String, StringResource> by lazy {
    val map = mutableMapOf<String, StringResource>()
    _collectCommonMainString0Resources(map)
    map
}

/**
 * The opt-in is needed because these map types belong to the library's internal resource API.
 */
@OptIn(InternalResourceApi::class)
internal val Res.allStringArrayResources: Map<String, StringArrayResource>
    get() = allStringArrayResourceMap

private val allStringArrayResourceMap: Map<String, StringArrayResource> by lazy { mutableMapOf() }

@OptIn(InternalResourceApi::class)
internal val Res.allPluralStringResources: Map<String, PluralStringResource>
    get() = allPluralStringResourceMap

private val allPluralStringResourceMap: Map<String, PluralStringResource> by lazy { mutableMapOf() }

@OptIn(InternalResourceApi::class)
internal val Res.allFontResources: Map<String, FontResource>
    get() = allFontResourceMap

private val allFontResourceMap: Map<String, FontResource> by lazy { mutableMapOf() }
