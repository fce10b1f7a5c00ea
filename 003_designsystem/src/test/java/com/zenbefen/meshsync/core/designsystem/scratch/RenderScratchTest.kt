package com.zenbefen.meshsync.core.designsystem.scratch

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import com.zenbefen.meshsync.core.designsystem.components.*
import com.zenbefen.meshsync.core.designsystem.icons.NgIcons
import com.zenbefen.meshsync.core.designsystem.theme.SyncthingTheme
import org.jetbrains.skia.EncodedImageFormat
import java.io.File
import kotlin.test.Test

class RenderScratchTest {
    @Test
    fun render() {
        for (dark in listOf(true, false)) {
            val scene = ImageComposeScene(420, 900, Density(1f)) {
                SyncthingTheme(dark) {
                    NgScreen(
                        topBar = { NgTopBar(title = "Folders", subtitle = "/home/x", onBack = {}, actions = { NgIconButton(NgIcons.plus, "add", {}, primary = true) }) },
                        bottomBar = { NgTabBar(listOf(NgTab("Home", NgIcons.home), NgTab("Folders", NgIcons.folder)), 1, {}) },
                    ) {
                        NgCallout(text = "Body text here", title = "Title", tone = PanelTone.Warn, padding = 24.dp) {
                            NgButton("Start", {}, Modifier.fillMaxWidth(), style = NgButtonStyle.Primary, icon = NgIcons.play)
                        }
                        NgPanel(Modifier.fillMaxWidth(), contentDescription = "p", cornerRadius = 8.dp) {
                            NgSectionLabel("Section")
                            NgAvatar(initial = "A", accent = true)
                            NgAvatar(icon = NgIcons.phone, green = true, size = 20.dp)
                            NgAvatarStack(listOf("A", "B", "C"))
                            NgTile(NgIcons.folder)
                            NgChips { NgChip("Photos"); NgChip("Docs", leading = { Text("x") }); NgChip("Music") }
                            NgIconText(NgIcons.statusSquare, "Connected", androidx.compose.ui.graphics.Color.Green)
                        }
                        NgTextField("abc", {}, "Name", hint = "A hint", placeholder = "p")
                        NgSegmentedRow { NgSegment("Dark", true, {}); NgSegment("Light", false, {}) }
                        NgProgressBar(0.4f)
                        NgBadge("Ok", tone = Tone.Ok, icon = NgIcons.check)
                        NgButton("Tertiary", {}, style = NgButtonStyle.Tertiary, tone = null, height = 40.dp)
                    }
                }
            }
            val img = scene.render()
            File("/tmp/w003/render-$dark.png").writeBytes(img.encodeToData(EncodedImageFormat.PNG)!!.bytes)
            scene.close()
        }
    }
}
