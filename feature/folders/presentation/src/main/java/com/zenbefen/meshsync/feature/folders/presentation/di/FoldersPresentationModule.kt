/*
 * Registers Koin view model factories for folder listing, adding and ignore editing, taking any
 * arguments beyond the caller's parameters from get().
 */
package com.zenbefen.meshsync.feature.folders.presentation.di

import com.zenbefen.meshsync.feature.folders.presentation.add.AddFolderViewModel
import com.zenbefen.meshsync.feature.folders.presentation.add.FolderOffer
import com.zenbefen.meshsync.feature.folders.presentation.ignore.IgnoreViewModel
import com.zenbefen.meshsync.feature.folders.presentation.list.FolderListViewModel
import org.koin.core.module.dsl.viewModel
import org.koin.dsl.module

val foldersPresentationModule = module {
    viewModel { FolderListViewModel(get(), get(), get()) }
    // Callers pass offer, initialPath and defaultRoot by position in this order; offer and
    // initialPath may be null.
    viewModel { (offer: FolderOffer?, initialPath: String?, defaultRoot: String) ->
        AddFolderViewModel(offer, initialPath, defaultRoot, get(), get(), get())
    }
    // Requires a non-null folderId parameter from the caller.
    viewModel { (folderId: String) -> IgnoreViewModel(folderId, get(), get()) }
}
