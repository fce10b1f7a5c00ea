package com.zenbefen.meshsync.app.di

import com.zenbefen.meshsync.core.data.di.coreDataModule
import com.zenbefen.meshsync.feature.conflicts.data.di.conflictsDataModule
import com.zenbefen.meshsync.feature.conflicts.presentation.di.conflictsPresentationModule
import com.zenbefen.meshsync.feature.devices.presentation.di.devicesPresentationModule
import com.zenbefen.meshsync.feature.files.data.di.filesDataModule
import com.zenbefen.meshsync.feature.files.presentation.di.filesPresentationModule
import com.zenbefen.meshsync.feature.folders.presentation.di.foldersPresentationModule
import com.zenbefen.meshsync.feature.home.presentation.di.homePresentationModule
import com.zenbefen.meshsync.feature.onboarding.presentation.di.onboardingPresentationModule
import com.zenbefen.meshsync.feature.settings.presentation.di.settingsPresentationModule
import com.zenbefen.meshsync.feature.sharing.presentation.di.sharingPresentationModule

import org.koin.core.module.Module

/**
 * Koin modules shared by the app, from the core data layer and every feature's
 * data and presentation layers.
 */
val sharedModules: List<Module> = listOf(
    coreDataModule,
    conflictsDataModule,
    conflictsPresentationModule,
    onboardingPresentationModule,
    homePresentationModule,
    sharingPresentationModule,
    foldersPresentationModule,
    filesDataModule,
    filesPresentationModule,
    devicesPresentationModule,
    settingsPresentationModule,
)
