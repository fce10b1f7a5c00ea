/*
 * Tests IgnoreViewModel against a real core. It seeds "docs" with the pattern "*.tmp", waits for
 * the editor to load it, then checks that an empty rule is refused, that rules are trimmed, added
 * and removed, and that the dirty flag follows the edits. It then saves, and confirms the save
 * with a fresh view model that reads the patterns back from the core.
 */
package com.zenbefen.meshsync.feature.folders.presentation.ignore

import androidx.lifecycle.SavedStateHandle
import com.zenbefen.meshsync.core.domain.model.FolderType
import com.zenbefen.meshsync.core.domain.util.Result
import com.zenbefen.meshsync.feature.folders.presentation.CoreTest
import com.zenbefen.meshsync.feature.folders.presentation.await
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

class IgnoreViewModelTest : CoreTest() {
    @Test
    fun editorLoadsAddsRemovesAndSavesTheCoresPatterns() = runBlocking<Unit> {
        val repo = repository()
        repo.addFolder("docs", "Docs", tempDir().path, FolderType.SEND_RECEIVE, emptyList())
        assertEquals(Result.Success(Unit), repo.setIgnorePatterns("docs", listOf("*.tmp")))
        val vm = IgnoreViewModel("docs", repo, SavedStateHandle())

        // Loading is asynchronous; READY marks that the label and patterns came from the core.
        val loaded = vm.state.await { it.phase == IgnorePhase.READY }
        assertEquals("Docs" to "*.tmp", loaded.folderLabel to loaded.text)
        assertFalse(loaded.isDirty)

        // An empty rule is refused with its error and changes nothing.
        vm.onAction(IgnoreAction.OnAddClick)
        assertNotNull(vm.state.value.inputError)
        assertEquals(listOf("*.tmp"), vm.state.value.lines)

        // Spaces are trimmed: " build " is added as "build", and the earlier error is cleared.
        vm.onAction(IgnoreAction.OnInputChange(" build "))
        vm.onAction(IgnoreAction.OnAddClick)
        assertEquals(listOf("*.tmp", "build"), vm.state.value.lines)
        assertNull(vm.state.value.inputError)
        vm.onAction(IgnoreAction.OnRemove("*.tmp"))
        assertEquals(listOf("build"), vm.state.value.lines)
        // The list now differs from what was loaded, so the editor is dirty.
        assertTrue(vm.state.value.isDirty)

        // The collector is started before OnSave so that it is already waiting when Saved arrives.
        val saved = async { withTimeout(30_000) { vm.events.first() } }
        vm.onAction(IgnoreAction.OnSave)
        assertEquals(IgnoreEvent.Saved, saved.await())
        assertFalse(vm.state.value.isDirty)

        // A new view model loads from the core, which shows the save reached it and not just local
        // state.
        val reloaded = IgnoreViewModel("docs", repo, SavedStateHandle()).state.await { it.phase == IgnorePhase.READY }
        assertEquals("build", reloaded.text)
    }
}
