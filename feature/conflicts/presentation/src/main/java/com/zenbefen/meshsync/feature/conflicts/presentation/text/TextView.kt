/*
 * Lists the text conflict screen's two views, for comparing versions or showing the result.
 */
package com.zenbefen.meshsync.feature.conflicts.presentation.text

enum class TextView { COMPARE, RESULT }
