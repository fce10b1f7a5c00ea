/*
 * Desktop systemFileSystem, pointing Okio at the host machine's real disk.
 */
package com.zenbefen.meshsync.feature.files.data.di

import okio.FileSystem

val systemFileSystem: FileSystem = FileSystem.SYSTEM
