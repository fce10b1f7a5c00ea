/*
 * Renders the text-conflict resolver from a TextConflictState and sends every user intent back
 * through onAction. The state's phase picks both the bottom bar and the body, so the two always
 * change together. Back navigation sends the same OnBackClick action whether it comes from the top
 * bar or from the back-to-list bar. The allFrom function builds the label for taking one whole
 * version from VersionUi fields.
 */
package com.zenbefen.meshsync.feature.conflicts.presentation.text

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.sp
import com.zenbefen.meshsync.core.designsystem.components.NgCallout
import com.zenbefen.meshsync.core.designsystem.components.NgScreen
import com.zenbefen.meshsync.core.designsystem.components.NgTopBar
import com.zenbefen.meshsync.core.designsystem.components.PanelTone
import com.zenbefen.meshsync.core.designsystem.theme.NgTheme
import com.zenbefen.meshsync.feature.conflicts.presentation.common.BackToListBar
import com.zenbefen.meshsync.feature.conflicts.presentation.common.ResolvedPanel
import com.zenbefen.meshsync.feature.conflicts.presentation.common.VersionUi
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.Res
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.resolver_folder
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.resolver_loading
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.resolver_not_found
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.text_all_from
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.text_all_from_at
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.text_all_mine
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.text_all_mine_at
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.text_done_body
import org.jetbrains.compose.resources.stringResource

/**
 * Stateless screen: it reads only the given state and never changes it, and the caller turns the
 * actions it emits into the next state.
 */
@Composable
fun TextConflictScreen(
    state: TextConflictState,
    onAction: (TextConflictAction) -> Unit,
) {
    val c = NgTheme.colors
    NgScreen(
        topBar = @Composable {
            // The subtitle shows the parent folder, when there is one.
            NgTopBar(
                title = state.fileName,
                onBack = { onAction(TextConflictAction.OnBackClick) },
                subtitle = state.folderLabel.takeIf { it.isNotEmpty() }
                    ?.let { stringResource(Res.string.resolver_folder, it) },
                titleStyle = NgTheme.type.mono14.copy(fontSize = 15.sp),
            )
        },
        bottomBar = {
            when (state.phase) {
                // Only the READY phase gets the finish controls, which receive the same state and
                // callback as the body.
                ResolverPhase.READY -> FinishBar(state, onAction)
                ResolverPhase.DONE, ResolverPhase.NOT_FOUND ->
                    BackToListBar { onAction(TextConflictAction.OnBackClick) }
                // Unit leaves the bottom bar empty while loading, so no action can be sent before
                // data exists.
                ResolverPhase.LOADING -> Unit
            }
        },
    ) {
        // Both when blocks list every ResolverPhase, so a new phase needs a branch in each.
        when (state.phase) {
            ResolverPhase.LOADING -> Text(
                text = stringResource(Res.string.resolver_loading),
                style = NgTheme.type.sub, color = c.text2,
            )

            // weight(1f) makes the resolver body fill the space left over by its siblings in
            // NgScreen's content.
            ResolverPhase.READY -> ResolverBody(
                state = state, onAction = onAction,
                modifier = Modifier.weight(1f),
            )

            ResolverPhase.DONE -> ResolvedPanel(
                stringResource(Res.string.text_done_body, state.fileName),
            )

            // A specific error from the state is shown when there is one; otherwise the generic
            // not-found text is used.
            ResolverPhase.NOT_FOUND -> NgCallout(
                text = state.error?.asString()
                    ?: stringResource(Res.string.resolver_not_found),
                tone = PanelTone.Warn,
            )
        }
    }
}

/**
 * Label for taking a whole version: "mine" for the local one, otherwise its author,
 * with the modification time when it is known.
 */
@Composable
private fun allFrom(version: VersionUi): String {
    val whenModified = version.dayAndTime?.asString()
    val author = version.author.asString()
    // The cases with a time come first, so a local version with a known time gets
    // text_all_mine_at. A remote version with no time falls through to text_all_from with only the
    // author.
    return when {
        version.isLocal && whenModified != null ->
            stringResource(Res.string.text_all_mine_at, whenModified)
        version.isLocal -> stringResource(Res.string.text_all_mine)
        whenModified != null -> stringResource(Res.string.text_all_from_at, author, whenModified)
        else -> stringResource(Res.string.text_all_from, author)
    }
}
