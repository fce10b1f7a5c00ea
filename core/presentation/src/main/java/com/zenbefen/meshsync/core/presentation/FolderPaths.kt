/*
 * Turns a storage-tree documentId into an absolute path by splitting at the first colon, mapping
 * the volume part to a root directory and appending the relative part with its slashes trimmed.
 */
package com.zenbefen.meshsync.core.presentation

/**
 * Converte um `documentId` de uma árvore SAF em um caminho de arquivo absoluto:
 *  `primary:WhatsApp/Media` → `<root>/WhatsApp/Media`,
 *  `0A1B-2C3D:DCIM` → `/storage/0A1B-2C3D/DCIM`.
 *
 * O armazenamento PRIMARY usa a raiz recebida em [primaryRoot].
 *
 * @return o caminho absoluto, ou `null` se o `documentId` não for reconhecido.
 */
fun documentIdToPath(documentId: String, primaryRoot: String): String? {
    val colon = documentId.indexOf(':')
    // An index of -1 (no colon) or 0 (empty volume) returns null.
    if (colon <= 0) return null
    val volume = documentId.substring(0, colon)
    val relative = documentId.substring(colon + 1).trim('/')

    val root = when {
        volume == "primary" -> primaryRoot.trimEnd('/')
        volume.matches(VOLUME_ID) -> "/storage/$volume"
        else -> return null
    }
    // An id with only a volume, like `primary:`, yields the bare root.
    return if (relative.isEmpty()) root else "$root/$relative"
}

private val VOLUME_ID = Regex("[0-9A-Fa-f]{4}-[0-9A-Fa-f]{4}")
