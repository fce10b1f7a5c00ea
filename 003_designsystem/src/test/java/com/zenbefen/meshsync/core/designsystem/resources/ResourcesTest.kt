package com.zenbefen.meshsync.core.designsystem.resources

import java.io.ByteArrayInputStream
import java.io.File
import java.nio.file.Files
import java.util.Locale
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.test.runTest
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.ResourceItem
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.getFontResourceBytes
import org.jetbrains.compose.resources.getPluralString
import org.jetbrains.compose.resources.getString
import org.jetbrains.compose.resources.getSystemResourceEnvironment

class ResourcesTest {

    @Test
    fun themeFontsLoadThroughTheResourceRuntime() = runTest {
        assertEquals(
            setOf(
                "chakrapetch_bold", "chakrapetch_medium", "chakrapetch_semibold", "ibmplexmono_medium",
                "ibmplexmono_regular", "ibmplexsans_medium", "ibmplexsans_regular", "ibmplexsans_semibold",
            ),
            Res.allFontResources.keys,
        )
        for ((name, font) in Res.allFontResources) {
            val bytes = getFontResourceBytes(getSystemResourceEnvironment(), font)
            val parsed = java.awt.Font.createFont(java.awt.Font.TRUETYPE_FONT, ByteArrayInputStream(bytes))
            assertTrue(parsed.family.isNotBlank(), name)
        }
    }

    /**
     * Runs the build step (build/compose-resources.py) on a tiny module, puts the data file it writes
     * on the test classpath and reads a string and a plural through the offsets of the generated
     * accessors, as the runtime does for every module's Res.string / Res.plurals.
     */
    @Test
    fun generatedStringAndPluralAccessorsResolve() = runTest {
        Locale.setDefault(Locale.US)
        val pkg = "meshsync.gentest.resources"
        val module = Files.createTempDirectory("gen").toFile()
        File(module, "src/main/java/gentest/resources").apply { mkdirs() }
            .resolve("Res.kt").writeText("package $pkg\n\nobject Res\n")
        File(module, "src/main/composeResources/values").apply { mkdirs() }.resolve("strings.xml").writeText(
            """
            <resources>
                <string name="greeting">Don\'t wait, %1${'$'}s: %2${'$'}d left</string>
                <plurals name="files"><item quantity="one">%1${'$'}d file</item><item quantity="other">%1${'$'}d files</item></plurals>
            </resources>
            """.trimIndent(),
        )
        val script = File("../build/compose-resources.py").absoluteFile
        val process = ProcessBuilder("python3", script.path, module.path).inheritIO().start()
        assertEquals(0, process.waitFor())

        val path = "composeResources/$pkg/values/strings.commonMain.cvr"
        val testClasses = File(ResourcesTest::class.java.protectionDomain.codeSource.location.toURI())
        File(module, "target/classes/$path").copyTo(File(testClasses, path), overwrite = true)
        val generated = File(module, "target/generated-sources/compose/meshsync/gentest/resources")

        fun item(file: String, kind: String, key: String): Set<ResourceItem> {
            val text = File(generated, file).readText()
            val m = Regex("\"$kind:$key\", \"$key\", setOf\\(ResourceItem\\(setOf\\(\\), CVR_\\w+, (\\d+), (\\d+)\\)\\)")
                .find(text) ?: error("no accessor for $key in $text")
            return setOf(ResourceItem(setOf(), path, m.groupValues[1].toLong(), m.groupValues[2].toLong()))
        }

        val greeting = StringResource("string:greeting", "greeting", item("String0.commonMain.kt", "string", "greeting"))
        assertEquals("Don't wait, Ann: 3 left", getString(greeting, "Ann", 3))

        val files = PluralStringResource("plurals:files", "files", item("Plurals0.commonMain.kt", "plurals", "files"))
        assertEquals("1 file", getPluralString(files, 1, 1))
        assertEquals("4 files", getPluralString(files, 4, 4))
        module.deleteRecursively()
    }
}
