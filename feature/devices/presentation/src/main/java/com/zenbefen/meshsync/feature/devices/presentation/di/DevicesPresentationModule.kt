/*
 * Registers the device list and add-device view models in a Koin module.
 */
package com.zenbefen.meshsync.feature.devices.presentation.di

import com.zenbefen.meshsync.feature.devices.presentation.add.AddDeviceViewModel
import com.zenbefen.meshsync.feature.devices.presentation.list.DeviceListViewModel

import org.koin.core.module.Module
import org.koin.core.module.dsl.viewModel
import org.koin.core.module.dsl.viewModelOf
import org.koin.dsl.module

val devicesPresentationModule: Module = module {
    // Every constructor argument is resolved from the container by type.
    viewModelOf(::DeviceListViewModel)
    // The prefilled device ID and name are passed in as parameters.
    viewModel { (prefillId: String?, prefillName: String?) ->
        AddDeviceViewModel(prefillId, prefillName, get(), get(), get())
    }
}
