package com.zenbefen.meshsync.feature.conflicts.presentation.text

import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.use
import com.zenbefen.meshsync.core.designsystem.theme.SyncthingTheme
import com.zenbefen.meshsync.core.presentation.UiText
import com.zenbefen.meshsync.feature.conflicts.domain.model.VersionSide
import com.zenbefen.meshsync.feature.conflicts.presentation.common.VersionUi
import org.jetbrains.skia.EncodedImageFormat
import java.io.File
import kotlin.test.Test

class ZzSmokeTest {
    @Test
    fun render() {
        val mine = VersionUi(VersionSide.CURRENT, UiText.DynamicString("This"), "T", true, "14:32", null, "1 KB")
        val theirs = VersionUi(VersionSide.COPY, UiText.DynamicString("Other"), "O", false, null, null, "1 KB")
        val blocks = listOf(
            DiffBlockUi.Context(0, listOf(NumberedLine(1, "Frutas")), 12, listOf(NumberedLine(14, "x"))),
            DiffBlockUi.Hunk(0, 1, Pick.BOTH, listOf(HunkLineUi(15, "- Leite integral", 8..15)), listOf(HunkLineUi(15, "- Leite desnatado", 8..16))),
            DiffBlockUi.Hunk(1, 2, null, emptyList(), listOf(HunkLineUi(16, "new", null))),
        )
        val base = TextConflictState(ResolverPhase.READY, "notes.txt", "Docs", mine, theirs, blocks, 2, null, 1,
            result = listOf(ResultLineUi(1, "Frutas", LineOrigin.COMMON), ResultLineUi(2, "b", LineOrigin.FIRST), ResultLineUi(3, "2", LineOrigin.PENDING)))
        val states = mapOf(
            "compare" to base,
            "result" to base.copy(view = TextView.RESULT),
            "editor" to base.copy(view = TextView.RESULT, isEditing = true, editorText = "a\n<<<<<<< x\n", editorHasMarkers = true),
            "loading" to TextConflictState(),
            "done" to base.copy(phase = ResolverPhase.DONE),
            "notfound" to base.copy(phase = ResolverPhase.NOT_FOUND),
            "same" to base.copy(blocks = emptyList(), hunkTotal = 0, resolvedCount = 0, sameContentNote = UiText.DynamicString("Only the line endings differ")),
        )
        states.forEach { (name, state) ->
            ImageComposeScene(480, 1000) { SyncthingTheme(darkTheme = true) { TextConflictScreen(state, {}) } }.use { scene ->
                scene.render(0); val img = scene.render(1_000_000_000L)
                File("/tmp/tx/smoke/$name.png").writeBytes(img.encodeToData(EncodedImageFormat.PNG)!!.bytes)
            }
        }
    }
}
