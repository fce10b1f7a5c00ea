/*
 * Registers file access with Koin dependency injection.
 */
package com.zenbefen.meshsync.feature.files.data.di

import com.zenbefen.meshsync.feature.files.data.OkioFileManager
import com.zenbefen.meshsync.feature.files.domain.FileManager
import org.koin.dsl.module

val filesDataModule = module {
    // Every FileManager request gets one shared OkioFileManager built over the platform's
    // systemFileSystem.
    single<FileManager> { OkioFileManager(systemFileSystem) }
}
