/*
 * Tells Koin how to build the home screen's view model, fetching all three of its dependencies
 * from the container.
 */
package com.zenbefen.meshsync.feature.home.presentation.di

import com.zenbefen.meshsync.core.domain.repository.ConflictSummary
import com.zenbefen.meshsync.core.domain.repository.SyncthingCore
import com.zenbefen.meshsync.core.domain.repository.SyncthingRepository
import com.zenbefen.meshsync.feature.home.presentation.HomeViewModel
import org.koin.core.module.dsl.viewModel
import org.koin.dsl.module

val homePresentationModule = module {
    // Arguments are resolved by type in constructor order, and a missing binding for any of them
    // fails when the view model is requested.
    viewModel { HomeViewModel(get<SyncthingRepository>(), get<SyncthingCore>(), get<ConflictSummary>()) }
}
