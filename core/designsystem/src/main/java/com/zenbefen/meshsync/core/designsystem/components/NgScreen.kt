/*
 * The screen frame shared by every feature: a top bar, a body column that fills the space left and
 * an optional bar at the bottom (an action bar or the tab bar), all on the theme background.
 */
package com.zenbefen.meshsync.core.designsystem.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.zenbefen.meshsync.core.designsystem.icons.NgIcons
import com.zenbefen.meshsync.core.designsystem.theme.NgShapes
import com.zenbefen.meshsync.core.designsystem.theme.NgTheme

/**
 * Screen frame. [content] is a column below [topBar]; it scrolls unless [scrollable] is false
 * (lazy lists need false) and is inset by 16dp. [bottomBar] sits below the body and is left out
 * when null.
 */
@Composable
fun NgScreen(
    topBar: @Composable () -> Unit = {},
    bottomBar: (@Composable () -> Unit)? = null,
    scrollable: Boolean = true,
    verticalArrangement: Arrangement.Vertical = Arrangement.spacedBy(16.dp),
    content: @Composable ColumnScope.() -> Unit,
) {
    val c = NgTheme.colors
    Column(modifier = Modifier.fillMaxSize().background(c.bg)) {
        topBar()
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .then(if (scrollable) Modifier.verticalScroll(rememberScrollState()) else Modifier)
                .padding(16.dp),
            verticalArrangement = verticalArrangement,
            content = content,
        )
        bottomBar?.invoke()
    }
}

/**
 * Top bar: an optional back arrow, the title with an optional subtitle below it, and [actions] at
 * the end.
 */
@Composable
fun NgTopBar(
    title: String,
    onBack: (() -> Unit)? = null,
    subtitle: String? = null,
    titleStyle: TextStyle = NgTheme.type.title,
    actions: @Composable RowScope.() -> Unit = {},
) {
    val c = NgTheme.colors
    Column(modifier = Modifier.fillMaxWidth().background(c.bg)) {
        Row(
            modifier = Modifier.fillMaxWidth().heightIn(min = 56.dp).padding(horizontal = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (onBack != null) {
                NgIconButton(icon = NgIcons.back, contentDescription = null, onClick = onBack)
            } else {
                Spacer(Modifier.size(8.dp))
            }
            Column(modifier = Modifier.weight(1f)) {
                Text(title, color = c.text, style = titleStyle, maxLines = 1, overflow = TextOverflow.Ellipsis)
                if (subtitle != null) {
                    Text(subtitle, color = c.text2, style = NgTheme.type.monoSmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
            }
            actions()
        }
        Spacer(Modifier.fillMaxWidth().height(1.dp).background(c.line))
    }
}

/** Bottom action bar: a hairline on top, then [content] stacked with an 8dp gap. */
@Composable
fun NgActionBar(
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    val c = NgTheme.colors
    Column(modifier = modifier.fillMaxWidth().background(c.panel)) {
        Spacer(Modifier.fillMaxWidth().height(1.dp).background(c.line))
        Column(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            content = content,
        )
    }
}

/** Bottom navigation: one equal-width cell per [NgTab]; the selected one is drawn in cyan. */
@Composable
fun NgTabBar(
    items: List<NgTab>,
    selectedIndex: Int,
    onSelect: (Int) -> Unit,
) {
    val c = NgTheme.colors
    Column(modifier = Modifier.fillMaxWidth().background(c.panel)) {
        Spacer(Modifier.fillMaxWidth().height(1.dp).background(c.line))
        Row(modifier = Modifier.fillMaxWidth().height(64.dp)) {
            items.forEachIndexed { index, tab ->
                val selected = index == selectedIndex
                val color = if (selected) c.cyan else c.text2
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxSize()
                        .selectable(selected = selected, onClick = { onSelect(index) }, role = Role.Tab),
                    verticalArrangement = Arrangement.spacedBy(4.dp, Alignment.CenterVertically),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Icon(tab.icon, contentDescription = null, modifier = Modifier.size(22.dp), tint = color)
                    Text(tab.label.uppercase(), color = color, style = NgTheme.type.tab, maxLines = 1)
                }
            }
        }
    }
}

/** Square icon button; [primary] fills it in cyan, [recessed] drops its frame. */
@Composable
fun NgIconButton(
    icon: ImageVector,
    contentDescription: String?,
    onClick: () -> Unit,
    primary: Boolean = false,
    recessed: Boolean = false,
) {
    val c = NgTheme.colors
    val fill = if (primary) c.cyan else Color.Transparent
    val border = when {
        primary -> c.cyan
        recessed -> Color.Transparent
        else -> c.lineStrong
    }
    Box(
        modifier = Modifier
            .size(40.dp)
            .background(fill, NgShapes.button)
            .border(1.dp, border, NgShapes.button)
            .clickable(role = Role.Button, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Icon(icon, contentDescription, Modifier.size(20.dp), if (primary) c.bg else c.text)
    }
}
