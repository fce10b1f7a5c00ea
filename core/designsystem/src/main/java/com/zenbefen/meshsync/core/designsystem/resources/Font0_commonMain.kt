/*
 * Declares this module's font resources and registers them by name in a map that the caller
 * supplies. Each font is an extension property on Res.font whose lazy value is a FontResource
 * pointing at one .ttf file under the module's resource directory. The collector reads each
 * property, so calling it creates every font object. The map keys drop the "font:" prefix that the
 * resource ids carry.
 */
package com.zenbefen.meshsync.core.designsystem.resources

import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceContentHash
import org.jetbrains.compose.resources.ResourceItem

/**
 * The same directory prefix that Res.readBytes and Res.getUri use, so the paths built below
 * resolve against one folder.
 */
private const val MD: String = "composeResources/com.zenbefen.meshsync.core.designsystem.resources/"

@InternalResourceApi
internal fun _collectCommonMainFont0Resources(map: MutableMap<String, FontResource>) {
  map.put("chakrapetch_bold", Res.font.chakrapetch_bold)
  map.put("chakrapetch_medium", Res.font.chakrapetch_medium)
  map.put("chakrapetch_semibold", Res.font.chakrapetch_semibold)
  map.put("ibmplexmono_medium", Res.font.ibmplexmono_medium)
  map.put("ibmplexmono_regular", Res.font.ibmplexmono_regular)
  map.put("ibmplexsans_medium", Res.font.ibmplexsans_medium)
  map.put("ibmplexsans_regular", Res.font.ibmplexsans_regular)
  map.put("ibmplexsans_semibold", Res.font.ibmplexsans_semibold)
}

/**
 * The id "font:chakrapetch_bold" is distinct from the map key, and the empty qualifier set means
 * this single file is chosen whatever the locale, theme or density.
 */
@delegate:ResourceContentHash(1025396158)
public val Res.font.chakrapetch_bold: FontResource by lazy {
      FontResource("font:chakrapetch_bold", setOf(
        ResourceItem(setOf(), "${MD}font/chakrapetch_bold.ttf", -1, -1),
      ))
    }

@delegate:ResourceContentHash(-1022387284)
public val Res.font.chakrapetch_medium: FontResource by lazy {
      FontResource("font:chakrapetch_medium", setOf(
        ResourceItem(setOf(), "${MD}font/chakrapetch_medium.ttf", -1, -1),
      ))
    }

@delegate:ResourceContentHash(-1610104281)
public val Res.font.chakrapetch_semibold: FontResource by lazy {
      FontResource("font:chakrapetch_semibold", setOf(
        ResourceItem(setOf(), "${MD}font/chakrapetch_semibold.ttf", -1, -1),
      ))
    }

@delegate:ResourceContentHash(893365429)
public val Res.font.ibmplexmono_medium: FontResource by lazy {
      FontResource("font:ibmplexmono_medium", setOf(
        ResourceItem(setOf(), "${MD}font/ibmplexmono_medium.ttf", -1, -1),
      ))
    }

@delegate:ResourceContentHash(-1368058670)
public val Res.font.ibmplexmono_regular: FontResource by lazy {
      FontResource("font:ibmplexmono_regular", setOf(
        ResourceItem(setOf(), "${MD}font/ibmplexmono_regular.ttf", -1, -1),
      ))
    }

@delegate:ResourceContentHash(2048516490)
public val Res.font.ibmplexsans_medium: FontResource by lazy {
      FontResource("font:ibmplexsans_medium", setOf(
        ResourceItem(setOf(), "${MD}font/ibmplexsans_medium.ttf", -1, -1),
      ))
    }

@delegate:ResourceContentHash(-339435181)
public val Res.font.ibmplexsans_regular: FontResource by lazy {
      FontResource("font:ibmplexsans_regular", setOf(
        ResourceItem(setOf(), "${MD}font/ibmplexsans_regular.ttf", -1, -1),
      ))
    }

@delegate:ResourceContentHash(-530785863)
public val Res.font.ibmplexsans_semibold: FontResource by lazy {
      FontResource("font:ibmplexsans_semibold", setOf(
        ResourceItem(setOf(), "${MD}font/ibmplexsans_semibold.ttf", -1, -1),
      ))
    }
