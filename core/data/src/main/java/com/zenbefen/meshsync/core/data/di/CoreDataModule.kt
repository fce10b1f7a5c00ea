/*
 * Declares the Koin singletons that connect the Syncthing HTTP layer to the repository and the
 * folder-offer auto-accepter. The endpoint, core and preferences are resolved with get() but
 * declared in some other module; without one, resolution fails the first time a dependent
 * singleton is created.
 */
package com.zenbefen.meshsync.core.data.di

import com.zenbefen.meshsync.core.data.network.HttpClientFactory
import com.zenbefen.meshsync.core.data.network.SyncthingApi
import com.zenbefen.meshsync.core.data.network.SyncthingEndpoint
import com.zenbefen.meshsync.core.data.repository.FolderOfferAutoAccepter
import com.zenbefen.meshsync.core.data.repository.KtorSyncthingRepository
import com.zenbefen.meshsync.core.domain.preferences.AppPreferences
import com.zenbefen.meshsync.core.domain.repository.SyncthingCore
import com.zenbefen.meshsync.core.domain.repository.SyncthingRepository
import io.ktor.client.HttpClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * The repository and the auto-accepter both look up their scope by this qualifier.
 */
val appScope = named("AppScope")

/**
 * Because of the SupervisorJob, a failing child coroutine does not cancel the scope's other
 * coroutines.
 */
val coreDataModule = module {
    // Application-lifetime scope shared by the repository and the auto-accepter;
    // never cancelled.
    single<CoroutineScope>(appScope) { CoroutineScope(SupervisorJob() + Dispatchers.Default) }
    single<HttpClient> { HttpClientFactory.create(get<SyncthingEndpoint>()) }
    single<SyncthingApi> { SyncthingApi(get()) }
    single<SyncthingRepository> {
        KtorSyncthingRepository(
            api = get<SyncthingApi>(),
            core = get<SyncthingCore>(),
            scope = get(appScope),
        )
    }
    // This gets the same repository singleton as every other SyncthingRepository consumer, not its
    // own copy.
    single<FolderOfferAutoAccepter> {
        FolderOfferAutoAccepter(
            repository = get<SyncthingRepository>(),
            preferences = get<AppPreferences>(),
            scope = get(appScope),
        )
    }
}
