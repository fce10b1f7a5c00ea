/*
 * Registers the conflicts feature's view models. The two resolvers take the conflict id that their
 * Roots pass through parametersOf; the repository and the SavedStateHandle come from Koin.
 */
package com.zenbefen.meshsync.feature.conflicts.presentation.di

import com.zenbefen.meshsync.feature.conflicts.presentation.binary.BinaryConflictViewModel
import com.zenbefen.meshsync.feature.conflicts.presentation.list.ConflictListViewModel
import com.zenbefen.meshsync.feature.conflicts.presentation.text.TextConflictViewModel
import org.koin.core.module.dsl.viewModel
import org.koin.dsl.module

val conflictsPresentationModule = module {
    viewModel { ConflictListViewModel(get()) }
    viewModel { (conflictId: String) -> TextConflictViewModel(conflictId, get(), get()) }
    viewModel { (conflictId: String) -> BinaryConflictViewModel(conflictId, get(), get()) }
}
