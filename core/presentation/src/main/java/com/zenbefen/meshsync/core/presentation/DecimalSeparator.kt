/*
 * Reads the decimal separator from the JVM's default format locale.
 */
package com.zenbefen.meshsync.core.presentation

import java.text.DecimalFormatSymbols

fun systemDecimalSeparator(): Char =
    DecimalFormatSymbols.getInstance().decimalSeparator
