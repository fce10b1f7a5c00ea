/*
 * Holds two fixed composable lambdas that each render IgnoreScreen in the READY phase for the
 * folder "Documentos" with an action handler that does nothing. The two differ only in the third
 * argument and the pattern text.
 */
package com.zenbefen.meshsync.feature.folders.presentation.ignore

import androidx.compose.runtime.Composable

object ComposableSingletonsIgnoreScreen {
    /**
     * Passes false together with a newline-separated pattern list that includes a (?i) prefixed
     * line.
     */
    internal val simpleMode: @Composable () -> Unit = {
        IgnoreScreen(
            IgnoreState(
                IgnorePhase.READY,
                "Documentos",
                false,
                "*.tmp\n*.temp\n~$*\nrascunhos\n(?i)backup*",
                "*.tmp",
            ),
            {},
        )
    }

    /**
     * Passes true with trimIndent text that mixes a // comment line, a ! line and a (?d) prefixed
     * line.
     */
    internal val advancedMode: @Composable () -> Unit = {
        IgnoreScreen(
            IgnoreState(
                IgnorePhase.READY,
                "Documentos",
                true,
                """
                    // fotos
                    *.tmp
                    !importante.tmp
                    (?d).DS_Store
                """.trimIndent(),
                "*.tmp",
            ),
            {},
        )
    }
}
