/*
 * Koin module that registers one shared IncomingShareInbox and builds the files feature's view
 * models from container dependencies, with FilesViewModel also needing a caller-supplied root.
 */
package com.zenbefen.meshsync.feature.files.presentation.di

import com.zenbefen.meshsync.feature.files.domain.IncomingShareInbox
import com.zenbefen.meshsync.feature.files.presentation.FilesViewModel
import com.zenbefen.meshsync.feature.files.presentation.ShareTargetViewModel
import org.koin.core.module.dsl.viewModel
import org.koin.dsl.module

val filesPresentationModule = module {
    // Registered as single, so every resolution gets the same inbox instance.
    single { IncomingShareInbox() }
    viewModel { ShareTargetViewModel(get(), get(), get()) }
    // Callers must pass root through parametersOf when resolving; the other three arguments come
    // from the container.
    viewModel { (root: String) -> FilesViewModel(root, get(), get(), get()) }
}
