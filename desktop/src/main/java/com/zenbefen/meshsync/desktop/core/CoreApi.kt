/*
 * Contract for probing the core's health and asking it to shut down.
 */
package com.zenbefen.meshsync.desktop.core

interface CoreApi {
    fun isHealthy(): Boolean
    fun requestShutdown()
}
