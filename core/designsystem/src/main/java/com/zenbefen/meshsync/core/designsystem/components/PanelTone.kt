/*
 * Lists the named tones a panel can take, such as Warn or Ok.
 */
package com.zenbefen.meshsync.core.designsystem.components

enum class PanelTone { Default, Selected, Warn, Ok, Info }
