/*
 * Provides this module's lookup tables from resource key to resource, one per kind, each built
 * only on first access through lazy. Strings and plurals are filled by collector functions that
 * insert into the map they receive. Drawables, string arrays and fonts have no collector, so they
 * stay empty maps.
 */
package com.zenbefen.meshsync.feature.conflicts.presentation.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.StringArrayResource
import org.jetbrains.compose.resources.StringResource

@InternalResourceApi
public val Res.allDrawableResources: Map<String, DrawableResource> by lazy {
    mutableMapOf<String, DrawableResource>()
}

@InternalResourceApi
public val Res.allStringResources: Map<String, StringResource> by lazy {
    mutableMapOf<String, StringResource>().apply {
        // apply passes the new map as this, so whatever the collector adds here is what the
        // property returns.
        _collectCommonMainString0Resources(this)
    }
}

@InternalResourceApi
public val Res.allStringArrayResources: Map<String, StringArrayResource> by lazy {
    mutableMapOf<String, StringArrayResource>()
}

@InternalResourceApi
public val Res.allPluralStringResources: Map<String, PluralStringResource> by lazy {
    mutableMapOf<String, PluralStringResource>().apply {
        _collectCommonMainPlurals0Resources(this)
    }
}

@InternalResourceApi
public val Res.allFontResources: Map<String, FontResource> by lazy {
    mutableMapOf<String, FontResource>()
}
