/*
 * Draws the sharing map, which links devices to the folders they share. SharingRoot collects the
 * view model's state and sends every action except back to the view model. SharingScreen shows a
 * core status callout or an empty message first, and only otherwise draws the map panel and a
 * detail panel for the selected device. ShareGraph places device boxes in a left column and folder
 * boxes in a right column, using tops for their positions, and draws the link lines on a Canvas
 * underneath them.
 */
package com.zenbefen.meshsync.feature.sharing.presentation

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.zenbefen.meshsync.core.designsystem.components.NgChip
import com.zenbefen.meshsync.core.designsystem.components.NgChips
import com.zenbefen.meshsync.core.designsystem.components.NgPanel
import com.zenbefen.meshsync.core.designsystem.components.NgScreen
import com.zenbefen.meshsync.core.designsystem.components.NgSectionLabel
import com.zenbefen.meshsync.core.designsystem.components.NgStatusLabel
import com.zenbefen.meshsync.core.designsystem.components.NgTopBar
import com.zenbefen.meshsync.core.designsystem.components.PanelTone
import com.zenbefen.meshsync.core.designsystem.icons.NgIcons
import com.zenbefen.meshsync.core.designsystem.theme.NgTheme
import com.zenbefen.meshsync.core.designsystem.theme.SyncthingTheme
import com.zenbefen.meshsync.core.domain.model.CoreState
import com.zenbefen.meshsync.core.domain.model.DeviceStatus
import com.zenbefen.meshsync.core.presentation.CoreStatusCallout
import com.zenbefen.meshsync.core.presentation.label
import com.zenbefen.meshsync.core.presentation.toSyncStatus
import com.zenbefen.meshsync.feature.sharing.presentation.resources.Res
import com.zenbefen.meshsync.feature.sharing.presentation.resources.sharing_device_count
import com.zenbefen.meshsync.feature.sharing.presentation.resources.sharing_devices
import com.zenbefen.meshsync.feature.sharing.presentation.resources.sharing_empty
import com.zenbefen.meshsync.feature.sharing.presentation.resources.sharing_folder_count
import com.zenbefen.meshsync.feature.sharing.presentation.resources.sharing_folders
import com.zenbefen.meshsync.feature.sharing.presentation.resources.sharing_intro
import com.zenbefen.meshsync.feature.sharing.presentation.resources.sharing_map_description
import com.zenbefen.meshsync.feature.sharing.presentation.resources.sharing_title
import kotlin.math.max
import org.jetbrains.compose.resources.pluralStringResource
import org.jetbrains.compose.resources.stringResource
import org.koin.compose.viewmodel.koinViewModel

// Node heights and width of the sharing map.
private val DeviceNode = 72.dp
/**
 * Folder boxes are shorter than device boxes, but tops centres each box in its row, so every line
 * still meets the middle of its box.
 */
private val FolderNode = 68.dp
/**
 * Used both as the box width and as the x of each line's end point, so the lines begin and end
 * exactly at the box edges.
 */
private val NodeWidth = 140.dp

@Composable
fun SharingRoot(
    onBack: () -> Unit,
    onStartCore: () -> Unit,
    viewModel: SharingViewModel = koinViewModel(),
) {
    // Collects only while the lifecycle is at least STARTED, so the screen stops collecting while
    // it is in the background.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Back is handled here and never reaches the view model; every other action is passed on to
    // viewModel.onAction.
    SharingScreen(
        state = state,
        onStartCore = onStartCore,
        onAction = { action ->
            if (action == SharingAction.OnBackClick) onBack() else viewModel.onAction(action)
        },
    )
}

@Composable
fun SharingScreen(state: SharingState, onStartCore: () -> Unit, onAction: (SharingAction) -> Unit) {
    val c = NgTheme.colors
    NgScreen(topBar = {
        NgTopBar(
            title = stringResource(Res.string.sharing_title),
            onBack = { onAction(SharingAction.OnBackClick) },
        )
    }) {
        // Any core state other than Running shows only the callout, and the early return skips the
        // rest of the screen content.
        if (state.coreState != CoreState.Running) {
            CoreStatusCallout(state = state.coreState, onStart = onStartCore)
            return@NgScreen
        }
        // The empty message appears only when both lists are empty; with just one list empty the
        // map still draws its other column.
        if (state.devices.isEmpty() && state.folders.isEmpty()) {
            Text(stringResource(Res.string.sharing_empty), color = c.text2, style = NgTheme.type.sub)
            return@NgScreen
        }

        Text(stringResource(Res.string.sharing_intro), color = c.text2, style = NgTheme.type.sub)

        val mapDescription = stringResource(Res.string.sharing_map_description)
        // Gives the whole map panel one spoken description, since the drawn lines carry no
        // semantics of their own.
        NgPanel(modifier = Modifier.fillMaxWidth().semantics { contentDescription = mapDescription }) {
            Row(verticalAlignment = Alignment.Top) {
                // The weighted label fills the free space, which pushes the folders label to the
                // right edge above the folder column.
                NgSectionLabel(stringResource(Res.string.sharing_devices), Modifier.weight(1f))
                NgSectionLabel(stringResource(Res.string.sharing_folders))
            }
            ShareGraph(state = state, onSelect = { id -> onAction(SharingAction.OnSelectDevice(id)) })
        }

        // The detail panel appears only while a device is selected.
        state.selected?.let { device ->
            NgPanel(
                modifier = Modifier.fillMaxWidth(),
                tone = PanelTone.Selected,
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(device.name, color = c.text, style = NgTheme.type.h3, modifier = Modifier.weight(1f))
                    // The size is passed twice: first to choose the plural form, then as the
                    // format argument, so two folders give the "other" form with the number 2.
                    Text(
                        pluralStringResource(
                            Res.plurals.sharing_folder_count, state.selectedFolders.size,
                            state.selectedFolders.size,
                        ),
                        color = c.text2,
                        style = NgTheme.type.monoSmall,
                    )
                }
                if (state.selectedFolders.isNotEmpty()) {
                    NgChips {
                        state.selectedFolders.forEach { folder ->
                            NgChip(text = folder.label, leading = {
                                Icon(NgIcons.folder, null, Modifier.size(14.dp), c.text)
                            })
                        }
                    }
                }
                // The note is optional, and the panel simply omits it when there is none.
                state.selectedNote?.let { note ->
                    Text(note.asString(), color = c.text2, style = NgTheme.type.sub)
                }
            }
        }
    }
}

/** Two fixed-width columns (devices left, folders right) joined by link lines. */
@Composable
private fun ShareGraph(state: SharingState, onSelect: (String) -> Unit) {
    val c = NgTheme.colors
    // The number of rows is the larger column count, and at least 1, so each node gets a slot of
    // at least 90dp.
    val rows = max(state.devices.size, max(state.folders.size, 1))
    // For example, 3 devices and 2 folders give 270dp, while a single row gives 90dp and is raised
    // to the 160dp minimum.
    val graphHeight = (rows * 90).dp.coerceAtLeast(160.dp)
    // These are the folder ids linked to the selected device; the set is empty when the selected
    // id has no entry in links.
    val selectedLinks = state.links[state.selectedId] ?: emptySet()

    BoxWithConstraints(Modifier.fillMaxWidth().height(graphHeight)) {
        // Holds the measured width, which fixes the x position of the right-hand folder column.
        val width = maxWidth
        val deviceTops = tops(state.devices.size, graphHeight, DeviceNode)
        val folderTops = tops(state.folders.size, graphHeight, FolderNode)
        // Maps each folder id to its row so a link can find its target's top; a link to an id not
        // in the list is skipped.
        val folderIndex = state.folders.withIndex().associate { (i, f) -> f.id to i }

        Canvas(Modifier.fillMaxSize()) {
            // Sorting on a boolean puts false first, so the selected device's lines are drawn last
            // and sit on top; withIndex keeps the original row for deviceTops.
            state.devices.withIndex().sortedBy { it.value.id == state.selectedId }.forEach { (di, device) ->
                val on = device.id == state.selectedId
                state.links[device.id]?.forEach { folderId ->
                    folderIndex[folderId]?.let { fi ->
                        val from = Offset(NodeWidth.toPx(), (deviceTops[di] + DeviceNode / 2).toPx())
                        // The line ends at the left edge of the folder box, at its vertical
                        // centre.
                        val to = Offset((width - NodeWidth).toPx(), (folderTops[fi] + FolderNode / 2).toPx())
                        val offline = device.status == DeviceStatus.DISCONNECTED ||
                            device.status == DeviceStatus.PAUSED
                        // Selected lines are cyan and 3dp wide, others faint and 2dp; a dash of
                        // 8dp on and 6dp off appears only when the selected device is disconnected
                        // or paused.
                        drawLine(
                            color = if (on) c.cyan else c.lineStrong.copy(alpha = .4f),
                            start = from,
                            end = to,
                            strokeWidth = (if (on) 3 else 2).dp.toPx(),
                            pathEffect = if (on && offline) PathEffect.dashPathEffect(
                                floatArrayOf(8.dp.toPx(), 6.dp.toPx()),
                            ) else null,
                        )
                    }
                }
            }
        }

        // These boxes are declared after the Canvas, so they draw over the ends of the lines.
        state.folders.forEachIndexed { i, folder ->
            val on = folder.id in selectedLinks
            Column(
                modifier = Modifier
                    .offset(width - NodeWidth, folderTops[i])
                    .size(NodeWidth, FolderNode)
                    .background(if (on) c.cyanSub else c.raised)
                    .border(1.dp, if (on) c.cyan else c.lineStrong)
                    .padding(8.dp),
                verticalArrangement = Arrangement.SpaceBetween,
            ) {
                // The box has a fixed size, so a long label is cut to two lines with an ellipsis.
                Text(folder.label, color = c.text, style = NgTheme.type.node,
                    maxLines = 2, overflow = TextOverflow.Ellipsis)
                // The count comes from the folder's own deviceCount, not from the links drawn
                // here.
                Text(
                    pluralStringResource(Res.plurals.sharing_device_count, folder.deviceCount, folder.deviceCount),
                    color = c.text2,
                    style = NgTheme.type.monoSmall.copy(fontSize = NgTheme.type.tag.fontSize),
                )
            }
        }

        state.devices.forEachIndexed { i, device ->
            val on = device.id == state.selectedId
            // Device boxes are the only clickable nodes; a tap sends OnSelectDevice through
            // onSelect.
            Column(
                modifier = Modifier
                    .offset(0.dp, deviceTops[i])
                    .size(NodeWidth, DeviceNode)
                    .background(if (on) c.cyanSub else c.raised)
                    .border(1.dp, if (on) c.cyan else c.lineStrong)
                    .selectable(selected = on, role = Role.Tab, onClick = { onSelect(device.id) })
                    .padding(8.dp),
                verticalArrangement = Arrangement.SpaceBetween,
            ) {
                Text(device.name, color = c.text, style = NgTheme.type.node,
                    maxLines = 2, overflow = TextOverflow.Ellipsis)
                NgStatusLabel(device.status.toSyncStatus(), device.status.label().asString())
            }
        }
    }
}

/** Evenly centers [count] nodes of [node] height in a column of [total], returning each top. */
private fun tops(count: Int, total: Dp, node: Dp): List<Dp> {
    // An empty column returns no tops, which avoids dividing by zero below.
    if (count == 0) return emptyList()
    // The rows are sized so each slot is at least 90dp, which is larger than either node height,
    // so every top is positive.
    val slot = total / count
    // For example, a total of 270dp with 3 nodes of 72dp gives 90dp slots and tops at 9dp, 99dp
    // and 189dp.
    return List(count) { i -> slot * i + (slot - node) / 2 }
}

/**
 * The preview draws only the theme, with empty content.
 */
@Preview
@Composable
private fun SharingScreenPreview() = SyncthingTheme { }
