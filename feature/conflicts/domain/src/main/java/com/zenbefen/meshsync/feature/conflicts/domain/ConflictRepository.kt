/*
 * Defines how the conflicts feature reads and resolves same-file divergences. Callers observe
 * conflicts, pick one by id, then load its versions. Text goes through loadText, and the
 * TextVersions it returns must be passed back unchanged to resolveText, so the fingerprint check
 * compares against what was shown. Binaries go through loadBytes per side, then resolveBinary.
 * Loading fails only with local data errors, while resolving can return any DataError.
 */
package com.zenbefen.meshsync.feature.conflicts.domain

import com.zenbefen.meshsync.core.domain.util.DataError
import com.zenbefen.meshsync.core.domain.util.Result
import com.zenbefen.meshsync.feature.conflicts.domain.model.Conflict
import com.zenbefen.meshsync.feature.conflicts.domain.model.VersionSide

import kotlinx.coroutines.flow.StateFlow

/**
 * Resolução de conflitos do MESMO arquivo, mesclagem em nível de linha: a versão preservada vira irmã
 * nomeada `arquivo.conflicted-copy-<device>-<ts>.ext` (a divergência nunca se perde) e a atual
 * convergida recebe um resultado determinístico: assim os pares chegam a bytes IGUAIS e a divergência
 * cessa de verdade. Binários não são mesclados aqui: a fonte é a versão atual e a outra vira cópia.
 */
interface ConflictRepository {
    /**
     * Holds the latest scan result; find reads only its current value, so an id absent from that
     * snapshot yields null.
     */
    val conflicts: StateFlow<ConflictList>

    /** Refaz a varredura. */
    suspend fun rescan()

    /** Conflito pelo id estável. */
    fun find(conflictId: String): Conflict? = conflicts.value.items.find { it.id == conflictId }

    /** Lê as duas versões e calcula o fingerprint COM elas. */
    suspend fun loadText(conflict: Conflict): Result<TextVersions, DataError.Local>
    /**
     * Returns the raw bytes of the side picked by VersionSide; unlike loadText, it computes no
     * fingerprint.
     */
    suspend fun loadBytes(conflict: Conflict, side: VersionSide): Result<ByteArray, DataError.Local>

    /**
     * Resolve um conflito de texto com o [merged] escolhido pelo modo. [loaded] são as mesmas versões
     * que a UI renderizou: o fingerprint recomputado precisa bater com [TextVersions.fingerprint], senão o
     * arquivo mudou por outro caminho desde a abertura e NADA é gravado.
     */
    suspend fun resolveText(
        conflict: Conflict,
        loaded: TextVersions,
        merged: String,
    ): Result<Unit, DataError>

    /** Resolve um conflito de binário: [choice] escolhe a fonte e [copySuffix] nomeia a cópia. */
    suspend fun resolveBinary(
        conflict: Conflict,
        choice: BinaryChoice,
        copySuffix: String,
    ): Result<String, DataError>
}
