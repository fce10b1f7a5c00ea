/*
 * Visual variants that pick NgButton's border, fill and content colors.
 */
package com.zenbefen.meshsync.core.designsystem.components

enum class NgButtonStyle { Primary, Secondary, Danger, Tertiary }
