/*
 * Registers one Koin singleton, FileSystemConflictRepository, built from the platform file system,
 * the Syncthing repository and the app-wide coroutine scope named appScope.
 */
package com.zenbefen.meshsync.feature.conflicts.data.di

import com.zenbefen.meshsync.core.data.di.appScope
import com.zenbefen.meshsync.core.domain.repository.ConflictSummary
import com.zenbefen.meshsync.core.domain.repository.SyncthingRepository
import com.zenbefen.meshsync.feature.conflicts.data.FileSystemConflictRepository
import com.zenbefen.meshsync.feature.conflicts.domain.ConflictRepository
import kotlinx.coroutines.CoroutineScope
import org.koin.dsl.binds
import org.koin.dsl.module

val conflictsDataModule = module {
    // Because this is a single with binds, requests for ConflictRepository and for ConflictSummary
    // both get this same instance, so they share its state.
    single {
        FileSystemConflictRepository(
            fileSystem = systemFileSystem,
            syncthing = get<SyncthingRepository>(),
            scope = get<CoroutineScope>(appScope),
        )
    } binds arrayOf(ConflictRepository::class, ConflictSummary::class)
}
