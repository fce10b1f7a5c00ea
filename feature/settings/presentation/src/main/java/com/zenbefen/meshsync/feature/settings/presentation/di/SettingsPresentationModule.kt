/*
 * Declares a Koin module that builds SettingsViewModel from its constructor, resolving its
 * parameters through Koin.
 */
package com.zenbefen.meshsync.feature.settings.presentation.di

import com.zenbefen.meshsync.feature.settings.presentation.SettingsViewModel
import org.koin.core.module.dsl.viewModelOf
import org.koin.dsl.module

val settingsPresentationModule = module {
    viewModelOf(::SettingsViewModel)
}
