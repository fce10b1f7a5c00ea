/*
 * Maps each sync mode to its API string.
 */
package com.zenbefen.meshsync.core.domain.model

enum class FolderType(val apiValue: String) {
    SEND_RECEIVE("sendreceive"),
    SEND_ONLY("sendonly"),
    RECEIVE_ONLY("receiveonly"),
    RECEIVE_ENCRYPTED("receiveencrypted");

    companion object {
        /**
         * Unrecognized strings fall back to SEND_RECEIVE rather than failing.
         */
        fun fromApi(value: String): FolderType = entries.find { it.apiValue == value } ?: SEND_RECEIVE
    }
}
