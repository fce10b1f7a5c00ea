/*
 * Registers SharingViewModel with Koin so that its three constructor arguments are resolved by
 * injection.
 */
package com.zenbefen.meshsync.feature.sharing.presentation.di

import com.zenbefen.meshsync.feature.sharing.presentation.SharingViewModel
import org.koin.core.module.dsl.viewModelOf
import org.koin.dsl.module

val sharingPresentationModule = module {
    viewModelOf(::SharingViewModel)
}
