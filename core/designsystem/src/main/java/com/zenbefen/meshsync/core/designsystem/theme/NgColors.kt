/*
 * Defines the theme's named colour tokens as an immutable data class whose constructor defaults
 * form the dark palette. A companion object builds the dark and light palettes once and hands them
 * out through two read-only accessors. The merge-editor tints are not stored: each one is
 * recomputed on every read from the `ok` or `info` colour of the same instance, at a fixed alpha.
 * A light or custom palette therefore gets matching tints with no further setup. Because every
 * field is a `val`, a palette changes only through `copy()`, which makes a new instance.
 */
package com.zenbefen.meshsync.core.designsystem.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/**
 * Semantic color token set for the neon theme.
 *
 * Both Dark (default) and Light variants are exposed through the
 * companion's `dark` / `light` accessors.
 */
@Immutable
data class NgColors(
    // ── Surface stack ────────────────────────────────────────────
    val bg: Color = Color(0xFF080A0F),
    val panel: Color = Color(0xFF10151D),
    val raised: Color = Color(0xFF171F2A),
    val hover: Color = Color(0xFF1D2835),
    val active: Color = Color(0xFF243242),

    // ── Hairline borders ─────────────────────────────────────────
    val line: Color = Color(0xFF293746),
    val lineStrong: Color = Color(0xFF5E7388),

    // ── Text ─────────────────────────────────────────────────────
    val text: Color = Color(0xFFE8F1F8),
    val text2: Color = Color(0xFF91A2B4),

    // ── Accents ──────────────────────────────────────────────────
    val cyan: Color = Color(0xFF00F0FF),
    val cyanHover: Color = Color(0xFF5CF6FF),
    val cyanEdge: Color = Color(0xFF0B5C66),
    val cyanSub: Color = Color(0xFF082A31),
    val magenta: Color = Color(0xFFFF2A6D),
    val magentaSub: Color = Color(0xFF35101F),
    val yellow: Color = Color(0xFFFCEE0A),

    // ── Semantic state colors ────────────────────────────────────
    val ok: Color = Color(0xFF39FF88),
    val okSub: Color = Color(0xFF0C2B1B),
    val warn: Color = Color(0xFFFFB000),
    val warnSub: Color = Color(0xFF2F2303),
    val err: Color = Color(0xFFFF4560),
    val errSub: Color = Color(0xFF35121B),
    val info: Color = Color(0xFF5CB8FF),
    val infoSub: Color = Color(0xFF0D2437),

    // ── Disabled affordances ─────────────────────────────────────
    val disabledBg: Color = Color(0xFF141A22),
    val disabledText: Color = Color(0xFF7D8A99),
) {
    // ── 3-way merge editor — derived palette aliases ─────────────

    /** "Ours" line tint — `ok @ 0.1α`. */
    val oursLine: Color get() = ok.copy(alpha = 0.1f)

    /** "Ours" inline-highlight tint — `ok @ 0.3α`. */
    val oursHighlight: Color get() = ok.copy(alpha = 0.3f)

    /** "Theirs" line tint — `info @ 0.1α`. */
    val theirsLine: Color get() = info.copy(alpha = 0.1f)

    /** "Theirs" inline-highlight tint — `info @ 0.3α`. */
    val theirsHighlight: Color get() = info.copy(alpha = 0.3f)

    /** Quieter body text — `text @ 0.7α`. */
    val textSoft: Color get() = text.copy(alpha = 0.7f)

    /** Soft divider between stacked blocks — `line @ 0.6α`. */
    val hairlineSoft: Color get() = line.copy(alpha = 0.6f)

    /**
     * Dark takes every constructor default, while Light passes all 26 colour parameters, so no
     * dark default carries into the light palette. Both are built once, when the companion is
     * first initialised, and reused from then on.
     */
    companion object {
        /** Dark variant — the constructor defaults. */
        private val Dark = NgColors()

        /** Light variant: near-white surfaces, deep-ink text. */
        private val Light = NgColors(
            // surface stack
            bg = Color(0xFFF4F7FA),
            panel = Color(0xFFFFFFFF),
            raised = Color(0xFFEAF0F5),
            hover = Color(0xFFDFE8EF),
            active = Color(0xFFD3DFE9),
            line = Color(0xFFCBD6E0),
            lineStrong = Color(0xFF6B7E91),
            // text
            text = Color(0xFF0E1620),
            text2 = Color(0xFF4A5B6C),
            // accents
            cyan = Color(0xFF00707C),
            cyanHover = Color(0xFF005C66),
            cyanEdge = Color(0xFF7FC9D1),
            cyanSub = Color(0xFFDDF4F7),
            magenta = Color(0xFFC4104F),
            magentaSub = Color(0xFFFBE3EB),
            yellow = Color(0xFF8A7A00),
            // semantic states
            ok = Color(0xFF0B7A3E),
            okSub = Color(0xFFDDF4E7),
            warn = Color(0xFF9A5E00),
            warnSub = Color(0xFFFCEFD2),
            err = Color(0xFFC7203B),
            errSub = Color(0xFFFBE2E6),
            info = Color(0xFF1767B0),
            infoSub = Color(0xFFDFEBF8),
            // disabled
            disabledBg = Color(0xFFE6ECF1),
            disabledText = Color(0xFF7A8896),
        )

        // Every read returns the same shared instance. A caller who needs one token changed should
        // call `copy(...)`, which builds a new palette and leaves the shared one as it was.
        val dark: NgColors get() = Dark
        // The derived tints follow this instance, so `light.theirsLine` is the light `info` colour
        // at alpha 0.1, not the dark one.
        val light: NgColors get() = Light
    }
}
