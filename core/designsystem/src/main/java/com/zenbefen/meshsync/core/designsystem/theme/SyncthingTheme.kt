/*
 * The app theme: picks the dark or light NgColors, builds NgTypography from the bundled fonts and
 * provides both through LocalNgColors and LocalNgTypography. The Material theme underneath takes
 * the same colours, type and the NgShapes, so Material widgets match the design system.
 */
package com.zenbefen.meshsync.core.designsystem.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import com.zenbefen.meshsync.core.designsystem.resources.Res
import com.zenbefen.meshsync.core.designsystem.resources.chakrapetch_bold
import com.zenbefen.meshsync.core.designsystem.resources.chakrapetch_medium
import com.zenbefen.meshsync.core.designsystem.resources.chakrapetch_semibold
import com.zenbefen.meshsync.core.designsystem.resources.ibmplexmono_medium
import com.zenbefen.meshsync.core.designsystem.resources.ibmplexmono_regular
import com.zenbefen.meshsync.core.designsystem.resources.ibmplexsans_medium
import com.zenbefen.meshsync.core.designsystem.resources.ibmplexsans_regular
import com.zenbefen.meshsync.core.designsystem.resources.ibmplexsans_semibold
import org.jetbrains.compose.resources.Font

/** Carries the active [NgTypography]; without a [SyncthingTheme] it falls back to system fonts. */
val LocalNgTypography: ProvidableCompositionLocal<NgTypography> =
    staticCompositionLocalOf { NgTypography() }

/** The bundled fonts: display for headers and buttons, sans for copy, mono for data. */
@Composable
private fun bundledTypography(): NgTypography = NgTypography(
    display = FontFamily(
        Font(Res.font.chakrapetch_medium, FontWeight.Medium),
        Font(Res.font.chakrapetch_semibold, FontWeight.SemiBold),
        Font(Res.font.chakrapetch_bold, FontWeight.Bold),
    ),
    sans = FontFamily(
        Font(Res.font.ibmplexsans_regular, FontWeight.Normal),
        Font(Res.font.ibmplexsans_medium, FontWeight.Medium),
        Font(Res.font.ibmplexsans_semibold, FontWeight.SemiBold),
    ),
    mono = FontFamily(
        Font(Res.font.ibmplexmono_regular, FontWeight.Normal),
        Font(Res.font.ibmplexmono_medium, FontWeight.Medium),
    ),
)

/**
 * Wraps content in the design system theme. The darkTheme flag follows the system setting by
 * default and picks between NgColors.dark and NgColors.light. The same choice picks Material's
 * dark or light scheme, so the Ng colours and the Material colours always come from the same
 * palette.
 */
@Composable
fun SyncthingTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit,
) {
    val colors = if (darkTheme) NgColors.dark else NgColors.light
    // bundledTypography is itself composable, so the font families are built here during
    // composition rather than held in a top-level value.
    val type = bundledTypography()
    // Both branches map the same NgColors roles to the same scheme slots, and only the base
    // builder differs. Scheme colours not named here keep the defaults of darkColorScheme or
    // lightColorScheme. onPrimary, onSecondary and onError all use bg, so content on a cyan or
    // error fill takes the background colour, as NgIconButton does for its primary icon.
    val scheme = if (darkTheme) {
        darkColorScheme(
            primary = colors.cyan, onPrimary = colors.bg, secondary = colors.cyan, onSecondary = colors.bg,
            background = colors.bg, onBackground = colors.text, surface = colors.panel, onSurface = colors.text,
            surfaceVariant = colors.raised, onSurfaceVariant = colors.text2, outline = colors.lineStrong,
            outlineVariant = colors.line, error = colors.err, onError = colors.bg,
        )
    } else {
        // Same mapping as the dark branch, so a colour role added to one branch must be added to
        // the other or the two themes drift apart.
        lightColorScheme(
            primary = colors.cyan, onPrimary = colors.bg, secondary = colors.cyan, onSecondary = colors.bg,
            background = colors.bg, onBackground = colors.text, surface = colors.panel, onSurface = colors.text,
            surfaceVariant = colors.raised, onSurfaceVariant = colors.text2, outline = colors.lineStrong,
            outlineVariant = colors.line, error = colors.err, onError = colors.bg,
        )
    }
    // The Ng locals are provided outside MaterialTheme, so every composable inside content sees
    // these values. Without this provider, LocalNgColors falls back to NgColors.dark and
    // LocalNgTypography to a plain NgTypography() with system fonts.
    CompositionLocalProvider(LocalNgColors provides colors, LocalNgTypography provides type) {
        // Material text roles are mapped onto NgTypography styles. bodyLarge and bodyMedium both
        // use type.body, and roles not named keep Material's defaults. For shapes, small takes the
        // button shape, while medium and large both take the panel shape.
        MaterialTheme(
            colorScheme = scheme,
            typography = Typography(
                titleLarge = type.title, titleMedium = type.h2, titleSmall = type.h3,
                bodyLarge = type.body, bodyMedium = type.body, bodySmall = type.sub,
                labelLarge = type.button, labelMedium = type.label, labelSmall = type.tab,
            ),
            shapes = Shapes(small = NgShapes.button, medium = NgShapes.panel, large = NgShapes.panel),
        ) {
            // LocalContentColor is provided innermost, so Icon and Text that take their colour
            // from it default to colors.text instead of the library default.
            CompositionLocalProvider(LocalContentColor provides colors.text, content = content)
        }
    }
}
