/*
 * Finds the changed middle of two lines with a common-prefix scan from the left and a
 * common-suffix scan from the right. Each is then pulled back to a word boundary, so spans start
 * and end on whole words.
 */
package com.zenbefen.meshsync.feature.conflicts.domain.merge

/**
 * Destaque palavra-a-palavra entre uma linha [a] e sua correspondente [b]: casa o prefixo e o sufixo
 * comuns e marca só o MEIO que difere. "Forneceu **x**" vs "Forneceu **xvvvv**" → destaca só o trecho
 * novo em [b]; o resto da linha fica de fundo normal. Linhas distintas por inteiro (sem afinidade) →
 * null (sem destaque: melhor nada do que marcar a linha toda).
 */
object InlineHighlight {

    /** Trechos a destacar em (a, b); null quando não há nada relevante para marcar (linhas iguais ou sem afinidade). */
    fun between(a: String, b: String): Pair<InlineSpan, InlineSpan>? {
        if (a == b) return null
        var prefix = 0
        val minLen = minOf(a.length, b.length)
        while (prefix < minLen && a[prefix] == b[prefix]) prefix++
        // Recua até o início da palavra que CONTÉM a mudança: evita destacar um fragmento no meio de
        // uma palavra; o recuo só passa por caracteres de palavra, então nunca come pontuação/espaço
        // do prefixo comum.
        while (prefix > 0 && isWordChar(a[prefix - 1]) && (isWordAt(a, prefix) || isWordAt(b, prefix))) prefix--
        var suffix = 0
        // Bounding by minLen minus prefix keeps prefix and suffix from overlapping in the shorter
        // line, so no span ends before it starts.
        while (suffix < minLen - prefix &&
            a[a.length - 1 - suffix] == b[b.length - 1 - suffix]
        ) suffix++
        // Mesmo critério no fim: não fecha o destaque no meio de uma palavra comum (recua a cauda).
        while (suffix > 0 && isWordChar(a[a.length - suffix]) &&
            (isWordAt(a, a.length - suffix - 1) || isWordAt(b, b.length - suffix - 1))
        ) suffix--
        if (prefix + suffix == 0) return null // não têm nada comum: linha inteira, sem destaque
        // Example: "Forneceu x" vs "Forneceu xvvvv" gives prefix 10, pulled back to 9 because b
        // continues the word, and suffix 0, so the spans are (9,10) and (9,14).
        return InlineSpan(prefix, a.length - suffix) to InlineSpan(prefix, b.length - suffix)
    }

    /**
     * Only letters and digits count, so spaces, punctuation, hyphens and underscores all act as
     * word boundaries.
     */
    private fun isWordChar(c: Char) = c.isLetterOrDigit()

    /**
     * An index out of range counts as a non-word character, so line ends act as boundaries.
     */
    private fun isWordAt(s: String, index: Int) = index in s.indices && isWordChar(s[index])
}
