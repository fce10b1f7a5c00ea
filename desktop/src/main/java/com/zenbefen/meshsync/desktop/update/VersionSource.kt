/*
 * Where the update check reads the published version text from.
 */
package com.zenbefen.meshsync.desktop.update

fun interface VersionSource {
    /** The version text, or null when it can't be had. */
    fun fetch(): String?
}
