/*
 * Wraps user-facing text as a literal string or as a string or plural resource, and turns it into
 * a String either during composition or from a coroutine. Arguments that are themselves UiText are
 * resolved first, through the same path as their parent, so nesting works to any depth.
 */
package com.zenbefen.meshsync.core.presentation

import androidx.compose.runtime.Composable
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.getPluralString
import org.jetbrains.compose.resources.getString
import org.jetbrains.compose.resources.pluralStringResource
import org.jetbrains.compose.resources.stringResource

sealed interface UiText {
    data class DynamicString(val value: String) : UiText
    class Resource(val id: StringResource, vararg val args: Any) : UiText
    class Plural(val id: PluralStringResource, val quantity: Int, vararg val args: Any) : UiText

    @Composable
    fun asString(): String = when (this) {
        is DynamicString -> value
        is Resource -> stringResource(id, *resolve(args))
        is Plural -> pluralStringResource(id, quantity, *resolve(args))
    }

    /**
     * Suspend counterpart for use outside composition; it mirrors asString case for case.
     */
    suspend fun asStringAsync(): String = when (this) {
        is DynamicString -> value
        is Resource -> getString(id, *resolveAsync(args))
        is Plural -> getPluralString(id, quantity, *resolveAsync(args))
    }
}

// Nested UiText arguments are turned into their strings before formatting.
@Composable
private fun resolve(args: Array<out Any>): Array<Any> =
    args.map { if (it is UiText) it.asString() else it }.toTypedArray()

/**
 * Suspending twin of resolve, so nested arguments never need a composable scope.
 */
private suspend fun resolveAsync(args: Array<out Any>): Array<Any> =
    args.map { if (it is UiText) it.asStringAsync() else it }.toTypedArray()
