package com.zenbefen.meshsync.feature.folders.presentation.add

import androidx.lifecycle.SavedStateHandle
import com.zenbefen.meshsync.core.data.testing.FakeCore
import com.zenbefen.meshsync.feature.folders.presentation.CoreTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

class AddFolderViewModelTest : CoreTest() {
    @Test
    fun saveCreatesTheFolderInTheCoreAndABlankLabelDisablesSave() = runBlocking<Unit> {
        val repo = repository()
        val root = tempDir()
        val handle = SavedStateHandle()
        val vm = AddFolderViewModel(null, null, root.path, repo, FakeCore(), handle)

        // A blank label leaves no path: the hint shows and Save does nothing.
        vm.onAction(AddFolderAction.OnLabelChange("  "))
        assertFalse(vm.state.value.isValid)
        assertFalse(vm.state.value.canSave)
        vm.onAction(AddFolderAction.OnSave)

        // The path follows the label under the default root.
        vm.onAction(AddFolderAction.OnLabelChange("Docs"))
        assertEquals("${root.path}/Docs", vm.state.value.path)
        // Recreated from the handle, the form brings back the followed path with the label.
        val restored = AddFolderViewModel(null, null, root.path, repo, FakeCore(), handle)
        assertEquals("Docs" to "${root.path}/Docs", restored.state.value.label to restored.state.value.path)
        assertTrue(vm.state.value.canSave)
        val saved = async { withTimeout(30_000) { vm.events.first() } }
        vm.onAction(AddFolderAction.OnSave)
        assertEquals(AddFolderEvent.Saved, saved.await())

        val folder = repo.overview.value!!.folders.single()
        assertEquals("Docs" to "${root.path}/Docs", folder.label to folder.path)
    }
}
