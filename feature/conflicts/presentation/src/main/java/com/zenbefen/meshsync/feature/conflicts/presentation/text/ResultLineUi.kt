/*
 * Holds one numbered line of result text and its LineOrigin.
 */
package com.zenbefen.meshsync.feature.conflicts.presentation.text

internal data class ResultLineUi(val number: Int, val text: String, val origin: LineOrigin)
