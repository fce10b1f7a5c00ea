/*
 * A line edit script: Equal advances both sequences, Delete only the current one, Insert only the
 * copy.
 */
package com.zenbefen.meshsync.feature.conflicts.domain.merge

/** Operação no script de diff linha-a-linha: índices na sequência A (atual) e B (cópia). */
sealed interface DiffOp {
    data class Equal(val aIndex: Int, val bIndex: Int) : DiffOp
    data class Delete(val aIndex: Int) : DiffOp
    data class Insert(val bIndex: Int) : DiffOp
}
