/*
 * Tests OkioFileManager on the real disk, inside a JUnit temporary directory created fresh for
 * each test. Each test builds a small tree with the file and names helpers, calls one FileManager
 * operation, and then checks both the Result it returned and the tree left behind. Together the
 * tests cover listing order, name checks when creating and renaming, recursive delete, copy and
 * move with unique names for clashes, and refusal to paste a folder into itself.
 */
package com.zenbefen.meshsync.feature.files.data

import com.zenbefen.meshsync.core.domain.util.DataError
import com.zenbefen.meshsync.core.domain.util.Result
import kotlinx.coroutines.test.runTest
import okio.FileSystem
import okio.Path
import okio.Path.Companion.toPath
import org.junit.jupiter.api.io.TempDir
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class OkioFileManagerTest {
    /**
     * JUnit sets this before each test runs.
     */
    @TempDir
    lateinit var tmp: java.nio.file.Path

    private val fs = FileSystem.SYSTEM
    private val files = OkioFileManager(fs)
    /**
     * A getter, because tmp is only set after the test instance has been built.
     */
    private val root: Path get() = tmp.toString().toPath()

    /**
     * Writes text as UTF-8, "x" when none is given.
     */
    private fun file(path: Path, text: String = "x") = fs.write(path) { writeUtf8(text) }
    /**
     * Sorted so the comparisons do not depend on the file system's listing order.
     */
    private fun names(dir: Path) = fs.list(dir).map { it.name }.sorted()

    @Test
    fun `list puts folders first, then names ignoring case`() = runTest {
        fs.createDirectory(root / "b")
        file(root / "c.txt", "hello")
        file(root / "A.txt")
        val entries = (files.list(root.toString()) as Result.Success).data
        // The directory b comes first; A.txt sorts before c.txt because case is ignored.
        assertEquals(listOf("b", "A.txt", "c.txt"), entries.map { it.name })
        assertEquals(listOf(true, false, false), entries.map { it.isDirectory })
        assertEquals((root / "c.txt").toString(), entries[2].path)
        // "hello" is 5 bytes.
        assertEquals(5L, entries[2].sizeBytes)
        assertEquals(Result.Failure(DataError.Local.NOT_FOUND), files.list((root / "missing").toString()))
    }

    @Test
    fun `new folder is created and an invalid or existing name is refused`() = runTest {
        // The surrounding spaces are trimmed, so the directory is created as Photos.
        assertEquals(Result.Success(Unit), files.createDirectory(root.toString(), " Photos "))
        assertTrue(fs.metadata(root / "Photos").isDirectory)
        // Empty, blank (empty once trimmed), containing a slash, and "..": each is refused, and
        // the bad name labels any failure.
        for (bad in listOf("", "   ", "a/b", "..")) {
            assertEquals(Result.Failure(DataError.Local.INVALID_NAME), files.createDirectory(root.toString(), bad), bad)
        }
        assertEquals(Result.Failure(DataError.Local.ALREADY_EXISTS), files.createDirectory(root.toString(), "Photos"))
        // Only the first, valid call created anything.
        assertEquals(listOf("Photos"), names(root))
    }

    @Test
    fun `rename moves to the new name and refuses a clash or an invalid name`() = runTest {
        file(root / "a.txt", "a")
        file(root / "b.txt", "b")
        assertEquals(Result.Success(Unit), files.rename((root / "a.txt").toString(), "c.txt"))
        // The clashing rename is refused, leaving both files as they were.
        assertEquals(Result.Failure(DataError.Local.ALREADY_EXISTS), files.rename((root / "c.txt").toString(), "b.txt"))
        assertEquals(Result.Failure(DataError.Local.INVALID_NAME), files.rename((root / "c.txt").toString(), "x/y"))
        assertEquals(listOf("b.txt", "c.txt"), names(root))
        // c.txt still holds the original a.txt's contents.
        assertEquals("a", fs.read(root / "c.txt") { readUtf8() })
    }

    @Test
    fun `delete removes files and folders with their contents`() = runTest {
        fs.createDirectories(root / "d" / "e")
        file(root / "d" / "e" / "f.txt")
        file(root / "g.txt")
        file(root / "keep.txt")
        // One call deletes a file and a folder with its nested contents.
        assertEquals(Result.Success(Unit), files.delete(listOf((root / "d").toString(), (root / "g.txt").toString())))
        assertEquals(listOf("keep.txt"), names(root))
    }

    @Test
    fun `copy and cut then paste, with unique names for clashes`() = runTest {
        val src = root / "src"
        val dst = root / "dst"
        fs.createDirectories(src / "sub")
        fs.createDirectory(dst)
        file(src / "a.txt", "new")
        file(src / "sub" / "s.txt", "s")
        file(dst / "a.txt", "old")

        val copied = listOf((src / "a.txt").toString(), (src / "sub").toString())
        assertEquals(Result.Success(Unit), files.paste(copied, dst.toString(), move = false))
        // a.txt clashes with the existing file, so the copy becomes a (1).txt; sub has no clash.
        assertEquals(listOf("a (1).txt", "a.txt", "sub"), names(dst))
        assertEquals("new", fs.read(dst / "a (1).txt") { readUtf8() })
        assertEquals("s", fs.read(dst / "sub" / "s.txt") { readUtf8() })
        // Copying leaves the sources in place.
        assertEquals(listOf("a.txt", "sub"), names(src))

        assertEquals(Result.Success(Unit), files.paste(copied, dst.toString(), move = true))
        // Moving the same sources gives a (2).txt, because a.txt and a (1).txt are taken, and sub
        // (1) for the clashing sub.
        assertEquals(listOf("a (1).txt", "a (2).txt", "a.txt", "sub", "sub (1)"), names(dst))
        assertEquals("s", fs.read(dst / "sub (1)" / "s.txt") { readUtf8() })
        // The move empties src.
        assertEquals(emptyList(), names(src))

        assertEquals(Result.Success(Unit), files.paste(listOf((dst / "a.txt").toString()), dst.toString(), move = false))
        // Copying a file into its own directory also gets a unique name: a (3).txt, since a (1)
        // and a (2) exist.
        assertTrue(fs.exists(dst / "a (3).txt"))
    }

    @Test
    fun `a folder pasted into itself is refused with nothing changed`() = runTest {
        val dir = root / "dir"
        fs.createDirectories(dir / "inner")
        file(root / "f.txt")
        val sources = listOf((root / "f.txt").toString(), dir.toString())
        // Both the folder itself and a folder inside it are tried, for copy and for move.
        for (target in listOf(dir, dir / "inner")) {
            for (move in listOf(false, true)) {
                // The whole paste fails even though f.txt on its own could be pasted.
                assertEquals(Result.Failure(DataError.Local.INTO_ITSELF), files.paste(sources, target.toString(), move))
            }
        }
        // Nothing was copied or moved in any of the four attempts.
        assertEquals(listOf("dir", "f.txt"), names(root))
        assertEquals(listOf("inner"), names(dir))
        assertFalse(fs.exists(dir / "inner" / "dir"))
    }
}
