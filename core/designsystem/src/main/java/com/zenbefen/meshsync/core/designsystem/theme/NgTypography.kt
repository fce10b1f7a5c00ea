/*
 * Builds the app's text styles from three font families, so passing a different family to the
 * constructor restyles every style that uses it. Each style is computed once when an instance is
 * created. Because the styles are body properties, equality and copy look only at the three
 * families, and copy rebuilds the styles from the new ones.
 */
package com.zenbefen.meshsync.core.designsystem.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp

/**
 * The app's type scale.
 *
 * - [display] — for headers and buttons. Defaults to the system font.
 * - [sans] — for reading copy and labels. Defaults to the system font.
 * - [mono] — for data values that should read as data. Defaults to `Monospace`.
 */
@Immutable
data class NgTypography(
    val display: FontFamily = FontFamily.Default,
    val sans: FontFamily = FontFamily.Default,
    val mono: FontFamily = FontFamily.Monospace,
) {
    /**
     * Title, h2 and h3 share the display family and SemiBold weight, stepping down from 20 to 17
     * to 15 sp.
     */
    val title: TextStyle = TextStyle(
        fontSize = 20.sp, fontWeight = FontWeight.SemiBold,
        fontFamily = display, lineHeight = 26.sp,
    )
    val h2: TextStyle = TextStyle(
        fontSize = 17.sp, fontWeight = FontWeight.SemiBold,
        fontFamily = display, lineHeight = 22.sp,
    )
    val h3: TextStyle = TextStyle(
        fontSize = 15.sp, fontWeight = FontWeight.SemiBold,
        fontFamily = display, lineHeight = 20.sp,
    )

    val body: TextStyle = TextStyle(
        fontSize = 14.sp, fontWeight = FontWeight.Normal,
        fontFamily = sans, lineHeight = 20.sp,
    )
    /**
     * Reads body, so it must stay declared below it, because properties initialize in declaration
     * order; it keeps body's 14 sp size, 20 sp line height and sans family.
     */
    val bodyStrong: TextStyle = body.copy(fontWeight = FontWeight.SemiBold)
    val sub: TextStyle = TextStyle(
        fontSize = 13.sp, fontWeight = FontWeight.Normal,
        fontFamily = sans, lineHeight = 18.sp,
    )
    /**
     * Letter spacing in em scales with size: 0.08 em at 12 sp is about 0.96 sp.
     */
    val label: TextStyle = TextStyle(
        fontSize = 12.sp, fontWeight = FontWeight.SemiBold,
        fontFamily = sans, letterSpacing = 0.08.em, lineHeight = 16.sp,
    )
    val tab: TextStyle = TextStyle(
        fontSize = 11.sp, fontWeight = FontWeight.SemiBold,
        fontFamily = sans, letterSpacing = 0.06.em, lineHeight = 14.sp,
    )
    /**
     * Line height equals the 14 sp font size, giving no extra leading.
     */
    val button: TextStyle = TextStyle(
        fontSize = 14.sp, fontWeight = FontWeight.SemiBold,
        fontFamily = display, letterSpacing = 0.08.em, lineHeight = 14.sp,
    )
    val tag: TextStyle = TextStyle(
        fontSize = 11.sp, fontWeight = FontWeight.Medium,
        fontFamily = mono, letterSpacing = 0.06.em, lineHeight = 14.sp,
    )

    val monoSmall: TextStyle = TextStyle(
        fontSize = 12.sp, fontWeight = FontWeight.Normal,
        fontFamily = mono, lineHeight = 16.sp,
    )
    val mono14: TextStyle = TextStyle(
        fontSize = 14.sp, fontWeight = FontWeight.Medium,
        fontFamily = mono, lineHeight = 20.sp,
    )
    /**
     * Code and lineNumber share a 20 sp line height, so their rows stay equal in height despite 13
     * vs 11 sp text.
     */
    val code: TextStyle = TextStyle(
        fontSize = 13.sp, fontWeight = FontWeight.Normal,
        fontFamily = mono, lineHeight = 20.sp,
    )
    val lineNumber: TextStyle = TextStyle(
        fontSize = 11.sp, fontWeight = FontWeight.Normal,
        fontFamily = mono, lineHeight = 20.sp,
    )

    /**
     * Small UI controls use sans at 12–13 sp with a 16 sp line height.
     */
    val chip: TextStyle = TextStyle(
        fontSize = 12.sp, fontWeight = FontWeight.Medium,
        fontFamily = sans, lineHeight = 16.sp,
    )
    val segment: TextStyle = TextStyle(
        fontSize = 12.sp, fontWeight = FontWeight.SemiBold,
        fontFamily = sans, lineHeight = 16.sp,
    )
    val node: TextStyle = TextStyle(
        fontSize = 13.sp, fontWeight = FontWeight.Medium,
        fontFamily = sans, lineHeight = 16.sp,
    )
}
