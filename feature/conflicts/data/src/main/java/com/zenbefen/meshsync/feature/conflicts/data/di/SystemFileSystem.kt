/*
 * Gives the desktop build okio's real host file system for conflict access.
 */
package com.zenbefen.meshsync.feature.conflicts.data.di

import okio.FileSystem

internal val systemFileSystem: FileSystem = FileSystem.SYSTEM
