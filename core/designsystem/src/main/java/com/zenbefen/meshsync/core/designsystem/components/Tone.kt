/*
 * Lists six tones; declaration order fixes each constant's ordinal and entries order.
 */
package com.zenbefen.meshsync.core.designsystem.components

enum class Tone {
    Neutral,
    Ok,
    Warn,
    Error,
    Info,
    Accent,
}
