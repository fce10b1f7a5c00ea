/*
 * Draws the home screen's device topology: a fixed-height box with the phone tile in the middle
 * and up to six device tiles spread around it, joined by lines whose stroke shows each device's
 * status. nodeCenters computes every tile centre once per layout. The same coordinates feed three
 * passes: the Canvas lines, the percentage labels at line midpoints and the tile Columns. These
 * are emitted in that order, so later layers cover earlier ones and line ends vanish under the
 * tiles. One infinite transition drives the dash offset for syncing links, and MapLegend repeats
 * the status shapes, words and colours outside the map.
 */
package com.zenbefen.meshsync.feature.home.presentation

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.zenbefen.meshsync.core.designsystem.components.NgIconText
import com.zenbefen.meshsync.core.designsystem.components.NgStatusLabel
import com.zenbefen.meshsync.core.designsystem.icons.NgIcons
import com.zenbefen.meshsync.core.designsystem.theme.NgTheme
import com.zenbefen.meshsync.core.domain.model.DeviceStatus
import com.zenbefen.meshsync.core.presentation.formatPercent
import com.zenbefen.meshsync.core.presentation.label
import com.zenbefen.meshsync.core.presentation.resources.Res
import com.zenbefen.meshsync.core.presentation.resources.this_phone
import com.zenbefen.meshsync.core.presentation.toSyncStatus
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt
import org.jetbrains.compose.resources.stringResource

/**
 * Node width and height also limit how far centres may sit from the box middle, which keeps tiles
 * inside the map bounds.
 */
private val NodeWidth = 136.dp

private val NodeHeight = 72.dp

/**
 * The centre tile is narrower than the device tiles but reuses NodeHeight.
 */
private val CenterWidth = 88.dp

/**
 * Devices past this count are neither drawn nor included in the accessibility description.
 */
private const val MAX_NODES = 6

/**
 * Topology diagram: the phone at the centre, each device as a node, link lines coloured by
 * status: connected solid · syncing animated dashes · others dashed.
 * Nodes are corner-flat squares with non-colour labels.
 */
@Composable
fun DeviceMap(devices: List<MapDeviceUi>, modifier: Modifier = Modifier) {
    val c = NgTheme.colors
    val shown = devices.take(MAX_NODES)
    val transition = rememberInfiniteTransition()
    // Runs from 0 to 14 every second, exactly one period of the syncing dash pattern (8 dp dash
    // plus 6 dp gap), so wrapping back to 0 causes no visible jump.
    val phase by transition.animateFloat(
        initialValue = 0f,
        targetValue = 14f,
        animationSpec = infiniteRepeatable(tween(1000, easing = LinearEasing)),
    )
    // Uses joinToString's default ", " separator, so two devices give "A: <label>, B: <label>".
    val description =
        shown.map { "${it.name}: ${it.status.label().asString()}" }.joinToString()

    BoxWithConstraints(
        modifier
            .fillMaxWidth()
            .height(300.dp)
            .semantics { contentDescription = description },
    ) {
        // boxWidth and boxHeight hold the full box width and height, and every centre
        // computation halves them. boxHeight is 300 dp when the parent allows that height.
        val boxWidth = maxWidth
        val boxHeight = maxHeight
        val coords = nodeCenters(shown.size, boxWidth, boxHeight)

        Canvas(Modifier.fillMaxSize()) {
            // Matches (boxWidth / 2, boxHeight / 2) in pixels because the Canvas fills the same box.
            val center = Offset(size.width / 2, size.height / 2)
            shown.forEachIndexed { i, node ->
                val pt = coords[i]
                val target = Offset(pt.first.toPx(), pt.second.toPx())
                when (node.status) {
                    DeviceStatus.CONNECTED ->
                        drawLine(c.ok, center, target, strokeWidth = 2.dp.toPx())
                    // The animated value is converted from dp to px and negated as the dash phase,
                    // so as it climbs from 0 to 14 the pattern slides one full period along the
                    // line.
                    DeviceStatus.SYNCING ->
                        drawLine(
                            c.cyan,
                            center,
                            target,
                            strokeWidth = 2.dp.toPx(),
                            pathEffect = PathEffect.dashPathEffect(
                                floatArrayOf(8.dp.toPx(), 6.dp.toPx()),
                                phase = -phase.dp.toPx(),
                            ),
                        )
                    // Paused and disconnected share one static, evenly dashed neutral line, and
                    // only the tile's status label tells them apart.
                    DeviceStatus.DISCONNECTED, DeviceStatus.PAUSED ->
                        drawLine(
                            c.lineStrong,
                            center,
                            target,
                            strokeWidth = 2.dp.toPx(),
                            pathEffect = PathEffect.dashPathEffect(
                                floatArrayOf(6.dp.toPx(), 6.dp.toPx()),
                            ),
                        )
                }
            }
        }

        // Live % over each syncing link, so motion isn't the only progress cue.
        shown.forEachIndexed { i, node ->
            val progress = node.completion
            // Syncing links without a completion value show only the moving dashes.
            if (node.status == DeviceStatus.SYNCING && progress != null) {
                val pt = coords[i]
                // Takes the midpoint of the link and subtracts half the 40 by 18 dp label so the
                // label is centred on it. For example, a node at (60, 50) in a 360 by 300 box
                // gives (60 + 180) / 2 - 20 = 100 and (50 + 150) / 2 - 9 = 91.
                val mx = (pt.first + boxWidth / 2) / 2 - 20.dp
                val my = (pt.second + boxHeight / 2) / 2 - 9.dp
                Text(
                    text = formatPercent(progress),
                    modifier = Modifier
                        .offset(mx, my)
                        .size(width = 40.dp, height = 18.dp)
                        .background(c.panel),
                    color = c.cyan,
                    textAlign = TextAlign.Center,
                    style = NgTheme.type.monoSmall.copy(
                        fontSize = NgTheme.type.tag.fontSize,
                        lineHeight = NgTheme.type.tag.fontSize * 1.6f,
                    ),
                )
            }
        }

        // Tiles are offset by half their size, so pt is their centre. They are emitted after the
        // Canvas and so cover the line ends.
        shown.forEachIndexed { i, node ->
            val pt = coords[i]
            Column(
                Modifier
                    .offset(pt.first - NodeWidth / 2, pt.second - NodeHeight / 2)
                    .size(NodeWidth, NodeHeight)
                    .background(c.raised)
                    .border(1.dp, c.lineStrong)
                    .padding(8.dp),
                verticalArrangement = Arrangement.SpaceBetween,
            ) {
                // Long names wrap to two lines and then ellipsize, keeping the status label inside
                // the fixed 72 dp tile.
                Text(
                    node.name,
                    color = c.text,
                    style = NgTheme.type.node,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                )
                NgStatusLabel(node.status.toSyncStatus(), node.status.label().asString())
            }
        }

        // Centre: this phone.
        Column(
            Modifier
                .offset(boxWidth / 2 - CenterWidth / 2, boxHeight / 2 - NodeHeight / 2)
                .size(CenterWidth, NodeHeight)
                .background(c.cyanSub)
                .border(1.dp, c.yellow)
                .padding(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(4.dp, Alignment.CenterVertically),
        ) {
            // The icon has no description of its own, and the Text below names the tile.
            Icon(NgIcons.phone, null, Modifier.size(20.dp), tint = c.cyan)
            Text(
                stringResource(Res.string.this_phone),
                color = c.text,
                style = NgTheme.type.chip,
                textAlign = TextAlign.Center,
            )
        }
    }
}

private fun nodeCenters(count: Int, boxWidth: Dp, boxHeight: Dp): List<Pair<Dp, Dp>> {
    // With no devices the three passes draw nothing, and only the centre tile appears.
    if (count == 0) return emptyList()
    // This is half the space left after one tile width, so a centre at boxWidth / 2 ± freeX puts the
    // tile edge on the box edge.
    val freeX = (boxWidth - NodeWidth) / 2
    val freeY = (boxHeight - NodeHeight) / 2
    // Starts half a step before straight up (-90° points up because y grows downward), so nodes
    // straddle the top. Four nodes give -135, -45, 45 and 135, the four corners. Two nodes give
    // -180 and 0, left and right, and one node lands at -270, straight below.
    val start = -90.0 - 180.0 / count
    return (0 until count).map { i ->
        val angle = (start + i * 360.0 / count) * PI / 180
        // squarish maps each unit cosine or sine v to sign(v)·√|v|, pushing it toward ±1. For
        // example, 0.707 becomes about 0.841, so diagonal nodes move closer to the box corners
        // while 0 and ±1 stay put.
        val x = boxWidth / 2 + freeX * cos(angle).squarish()
        val y = boxHeight / 2 + freeY * sin(angle).squarish()
        x to y
    }
}

/** A mild squaring of a trig unit value so nodes spread a touch less circularly. */
private fun Double.squarish(): Float = (kotlin.math.sign(this) * sqrt(kotlin.math.abs(this))).toFloat()

/**
 * Redundant non-colour channel for the map: each link's status is labelled by a
 * shape + word, so it reads without colour. Pair with [DeviceMap]'s animation/progress cues.
 */
@Composable
fun MapLegend(modifier: Modifier = Modifier) {
    val c = NgTheme.colors
    FlowRow(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // PAUSED is not listed. On the map it uses the same dashed line as DISCONNECTED, and here
        // it would fall into the else branches.
        listOf(DeviceStatus.CONNECTED, DeviceStatus.SYNCING, DeviceStatus.DISCONNECTED).forEach { s ->
            NgIconText(
                when (s) {
                    // Square, diamond and triangle give each status a shape that does not depend
                    // on its colour.
                    DeviceStatus.CONNECTED -> NgIcons.statusSquare
                    DeviceStatus.SYNCING -> NgIcons.statusDiamond
                    else -> NgIcons.statusTriangle
                },
                s.label().asString(),
                when (s) {
                    DeviceStatus.CONNECTED -> c.ok
                    DeviceStatus.SYNCING -> c.cyan
                    else -> c.warn
                },
            )
        }
    }
}
