/*
 * Builds the text conflict resolver as lazy list content. A progress item and a segmented
 * compare/result switch always come first, followed by content chosen from the state's view and
 * editing flag. Segment clicks only send OnViewChange actions, and the selected segment is read
 * from state.view, so the highlight moves only when the caller passes back an updated state.
 */
package com.zenbefen.meshsync.feature.conflicts.presentation.text

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.zenbefen.meshsync.core.designsystem.components.NgSegment
import com.zenbefen.meshsync.core.designsystem.components.NgSegmentedRow
import com.zenbefen.meshsync.feature.conflicts.presentation.common.VersionUi
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.Res
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.text_view_compare
import com.zenbefen.meshsync.feature.conflicts.presentation.resources.text_view_result
import org.jetbrains.compose.resources.stringResource

// Switches between the compare view and the result view.
@Composable
private fun RowScope.SegmentedViews(state: TextConflictState, onAction: (TextConflictAction) -> Unit) {
  NgSegment(
    label = stringResource(Res.string.text_view_compare),
    selected = state.view == TextView.COMPARE,
    onClick = { onAction(TextConflictAction.OnViewChange(TextView.COMPARE)) },
  )
  NgSegment(
    label = stringResource(Res.string.text_view_result),
    selected = state.view == TextView.RESULT,
    onClick = { onAction(TextConflictAction.OnViewChange(TextView.RESULT)) },
  )
}

private fun LazyListScope.ResolverContent(
  state: TextConflictState,
  first: VersionUi,
  second: VersionUi,
  onAction: (TextConflictAction) -> Unit,
) {
  // Fixed keys keep these two rows' identity across recompositions; keys emitted by compareItems
  // and resultItems must differ from them, since lazy list keys must be unique.
  item(key = "progress") { ProgressItem(state, first, second, onAction) }
  item(key = "views") { ViewsItem(state, onAction) }
  // COMPARE is checked first, so an editing flag left true while comparing still shows the compare
  // items; the editor replaces the result items only in RESULT view.
  if (state.view == TextView.COMPARE) {
    compareItems(state, first, second, onAction)
  } else if (state.isEditing) {
    item(key = "editor") { EditorItem(state, onAction) }
  } else {
    resultItems(state, onAction)
  }
}

@Composable
private fun LazyItemScope.ViewsItem(state: TextConflictState, onAction: (TextConflictAction) -> Unit) {
  // Vertical padding spaces the switch from the progress row above and the content below.
  NgSegmentedRow(modifier = Modifier.padding(vertical = 16.dp)) {
    SegmentedViews(state, onAction)
  }
}

@Composable
private fun LazyItemScope.EditorItem(state: TextConflictState, onAction: (TextConflictAction) -> Unit) {
  Editor(state, onAction)
}
