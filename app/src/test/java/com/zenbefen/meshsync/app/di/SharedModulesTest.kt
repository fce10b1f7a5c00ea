package com.zenbefen.meshsync.app.di

import androidx.lifecycle.SavedStateHandle
import com.zenbefen.meshsync.core.data.network.SyncthingEndpoint
import com.zenbefen.meshsync.core.domain.preferences.AppInfo
import com.zenbefen.meshsync.core.domain.preferences.AppPreferences
import com.zenbefen.meshsync.core.domain.repository.SyncthingCore
import com.zenbefen.meshsync.feature.folders.presentation.add.AddFolderViewModel
import com.zenbefen.meshsync.feature.folders.presentation.add.FolderOffer
import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.HttpClientEngine
import kotlin.test.Test
import okio.FileSystem
import org.koin.core.annotation.KoinExperimentalAPI
import org.koin.dsl.module
import org.koin.test.verify.definition
import org.koin.test.verify.injectedParameters
import org.koin.test.verify.verify

class SharedModulesTest {
    /** The start: every view model and service resolves from sharedModules plus what Main.kt binds. */
    @OptIn(KoinExperimentalAPI::class)
    @Test
    fun `shared modules need only what the desktop start binds beside them`() {
        module { includes(sharedModules) }.verify(
            extraTypes = listOf(
                AppPreferences::class, AppInfo::class, SyncthingEndpoint::class, SyncthingCore::class,
                // Handed in by Koin's view model factory.
                SavedStateHandle::class,
                // Built inside their definitions (HttpClient's engine and config, the system file
                // system); verify reads only the classes' constructors.
                HttpClientEngine::class, HttpClientConfig::class, FileSystem::class,
            ),
            // Handed in by the screen through parametersOf.
            injections = injectedParameters(definition<AddFolderViewModel>(FolderOffer::class)),
        )
    }
}
