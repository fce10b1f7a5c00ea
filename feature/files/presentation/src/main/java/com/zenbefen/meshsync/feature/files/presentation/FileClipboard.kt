package com.zenbefen.meshsync.feature.files.presentation

/** Internal file clipboard for copy / move between folders. */
data class FileClipboard(val paths: List<String>, val move: Boolean)
