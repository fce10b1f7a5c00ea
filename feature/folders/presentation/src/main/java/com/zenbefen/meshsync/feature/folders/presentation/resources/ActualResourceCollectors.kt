/*
 * Keeps per-kind lookup tables, by key, for the drawables, strings, string arrays, plurals and
 * fonts behind Res. Each table is a mutable map built lazily on the first read of its Res property
 * and reused afterwards. Only the string and plural tables are filled, each by a collector
 * function that gets the new map. The drawable, array and font tables stay empty.
 */
package com.zenbefen.meshsync.feature.folders.presentation.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.StringArrayResource
import org.jetbrains.compose.resources.StringResource

private val allDrawableResourcesDelegate: Lazy<MutableMap<String, DrawableResource>> = lazy {
    mutableMapOf<String, DrawableResource>(
    )
}


/**
 * Kotlin lazy synchronizes by default, so concurrent first reads build the map only once.
 */
private val allStringResourcesDelegate: Lazy<MutableMap<String, StringResource>> = lazy {
    mutableMapOf<String, StringResource>(
    ).apply {
        // The collector must finish before the delegate returns the map, so the first read already
        // holds every string entry.
        _collectCommonMainString0Resources(this)
    }
}


private val allStringArrayResourcesDelegate: Lazy<MutableMap<String, StringArrayResource>> = lazy {
    mutableMapOf<String, StringArrayResource>(
    )
}


private val allPluralStringResourcesDelegate: Lazy<MutableMap<String, PluralStringResource>> = lazy {
    mutableMapOf<String, PluralStringResource>(
    ).apply {
        _collectCommonMainPlurals0Resources(this)
    }
}


private val allFontResourcesDelegate: Lazy<MutableMap<String, FontResource>> = lazy {
    mutableMapOf<String, FontResource>(
    )
}


/**
 * Each getter exposes the same map as a read-only Map, so callers cannot add entries through these
 * properties.
 */
public val Res.allDrawableResources: Map<String, DrawableResource>
  get() = allDrawableResourcesDelegate.value


public val Res.allStringResources: Map<String, StringResource>
  get() = allStringResourcesDelegate.value


public val Res.allStringArrayResources: Map<String, StringArrayResource>
  get() = allStringArrayResourcesDelegate.value


public val Res.allPluralStringResources: Map<String, PluralStringResource>
  get() = allPluralStringResourcesDelegate.value


public val Res.allFontResources: Map<String, FontResource>
  get() = allFontResourcesDelegate.value
