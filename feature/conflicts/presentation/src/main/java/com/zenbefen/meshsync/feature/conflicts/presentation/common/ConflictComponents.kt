/*
 * Provides small, stateless Compose pieces shared by the conflict screens: an avatar that switches
 * on a VersionUi's isLocal flag, a success panel with a fixed title above a caller-supplied
 * message, a back-to-list button in an action bar, and centered helper text. Callers pass in the
 * data and click callbacks, and all colors and text styles come from NgTheme, so the pieces follow
 * the active theme.
 */
package com.zenbefen.meshsync.feature.conflicts.presentation.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.zenbefen.meshsync.core.designsystem.components.NgActionBar
import com.zenbefen.meshsync.core.designsystem.components.NgAvatar
import com.zenbefen.meshsync.core.designsystem.components.NgButton
import com.zenbefen.meshsync.core.designsystem.components.NgButtonStyle
import com.zenbefen.meshsync.core.designsystem.components.NgPanel
import com.zenbefen.meshsync.core.designsystem.components.PanelTone
import com.zenbefen.meshsync.core.designsystem.icons.NgIcons
import com.zenbefen.meshsync.core.designsystem.theme.NgTheme
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.Res
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.resolver_back_to_list
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.resolver_done_title
import org.jetbrains.compose.resources.stringResource

/** Avatar for a conflict side: a phone icon for the local copy, an initial badge for a remote peer. */
@Composable
fun VersionAvatar(version: VersionUi, size: Dp = 20.dp) {
    // Only isLocal picks the branch, so a local version never shows its initial; both branches get
    // the same size, which defaults to 20.dp.
    if (version.isLocal) {
        NgAvatar(icon = NgIcons.phone, green = true, size = size)
    } else {
        NgAvatar(initial = version.initial, size = size)
    }
}

/** Panel confirming that a conflict was resolved. */
@Composable
fun ResolvedPanel(message: String, modifier: Modifier = Modifier) {
    val c = NgTheme.colors

    NgPanel(
        modifier = modifier.fillMaxWidth(),
        tone = PanelTone.Ok,
    ) {
        // The Column fills the panel width so that horizontal centering puts the icon and both
        // texts in the panel's middle, and spacedBy(12.dp) adds gaps only between these three
        // children.
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // A null content description makes accessibility services skip the icon, so the title
            // below carries the meaning.
            Icon(NgIcons.check, null, tint = c.ok, modifier = Modifier.size(40.dp))
            Text(
                stringResource(Res.string.resolver_done_title),
                color = c.text,
                style = NgTheme.type.h2,
            )
            // Centering the caller's message keeps wrapped lines aligned under the title.
            Text(
                message,
                color = c.text2,
                style = NgTheme.type.sub,
                textAlign = TextAlign.Center,
            )
        }
    }
}

/** Action bar holding a button that returns to the conflict list. */
@Composable
fun BackToListBar(onClick: () -> Unit) {
    NgActionBar {
        // The button fills the bar's width, and onClick is passed through unchanged.
        NgButton(
            text = stringResource(Res.string.resolver_back_to_list),
            onClick = onClick,
            modifier = Modifier.fillMaxWidth(),
            style = NgButtonStyle.Primary,
        )
    }
}

/**
 * Full-width, centered secondary text with the same color and style as the message in
 * ResolvedPanel.
 */
@Composable
fun HelperText(text: String) {
    Text(
        text,
        color = NgTheme.colors.text2,
        style = NgTheme.type.sub,
        textAlign = TextAlign.Center,
        modifier = Modifier.fillMaxWidth(),
    )
}
