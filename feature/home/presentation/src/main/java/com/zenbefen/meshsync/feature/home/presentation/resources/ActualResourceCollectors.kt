/*
 * Builds one lookup table per resource kind, mapping a resource key to its resource object, and
 * exposes each table as a read-only extension property on Res. Each table is a lazy map, so its
 * collector runs only on the first read through its Res getter, and later reads return that same
 * map. Only the string and plural tables are filled here. The drawable, string-array and font
 * tables always stay empty.
 */
package com.zenbefen.meshsync.feature.home.presentation.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.ExperimentalResourceApi
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.StringArrayResource
import org.jetbrains.compose.resources.StringResource

/**
 * These private aliases shorten the map types and keep the names local to this file.
 */
private typealias _CollectorsStringResource = StringResource
private typealias _CollectorsStringArrayResource = StringArrayResource
private typealias _CollectorsPluralStringResource = PluralStringResource
private typealias _CollectorsDrawableResource = DrawableResource
private typealias _CollectorsFontResource = FontResource

@ExperimentalResourceApi
private val drawableResourcesMap: MutableMap<String, _CollectorsDrawableResource> by lazy {
    mutableMapOf<String, _CollectorsDrawableResource>()
}

@ExperimentalResourceApi
private val stringResourcesMap: MutableMap<String, _CollectorsStringResource> by lazy {
    // The collector fills the new map inside the lazy initializer, so no reader gets the map until
    // it is fully populated.
    mutableMapOf<String, _CollectorsStringResource>().also { map ->
        _collectCommonMainString0Resources(map)
    }
}

@ExperimentalResourceApi
private val stringArrayResourcesMap: MutableMap<String, _CollectorsStringArrayResource> by lazy {
    mutableMapOf<String, _CollectorsStringArrayResource>()
}

@ExperimentalResourceApi
private val pluralStringResourcesMap: MutableMap<String, _CollectorsPluralStringResource> by lazy {
    // This is filled the same way as the string table, but with plural resources.
    mutableMapOf<String, _CollectorsPluralStringResource>().also { map ->
        _collectCommonMainPlurals0Resources(map)
    }
}

@ExperimentalResourceApi
private val fontResourcesMap: MutableMap<String, _CollectorsFontResource> by lazy {
    mutableMapOf<String, _CollectorsFontResource>()
}

@ExperimentalResourceApi
internal val Res.allDrawableResources: Map<String, _CollectorsDrawableResource>
    get() = drawableResourcesMap

@ExperimentalResourceApi
internal val Res.allStringResources: Map<String, _CollectorsStringResource>
    get() = stringResourcesMap

@ExperimentalResourceApi
internal val Res.allStringArrayResources: Map<String, _CollectorsStringArrayResource>
    get() = stringArrayResourcesMap

@ExperimentalResourceApi
internal val Res.allPluralStringResources: Map<String, _CollectorsPluralStringResource>
    get() = pluralStringResourcesMap

@ExperimentalResourceApi
internal val Res.allFontResources: Map<String, _CollectorsFontResource>
    get() = fontResourcesMap
