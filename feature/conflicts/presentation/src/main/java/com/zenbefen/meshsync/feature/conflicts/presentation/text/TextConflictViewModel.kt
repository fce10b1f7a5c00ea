/*
 * Loads a conflict's two text versions, builds a MergeDocument from them, and turns the user's
 * per-hunk picks into a side-by-side diff plus a preview of the merged result. load runs once on
 * construction and stores the conflict, the versions, the document and which side is displayed
 * first, then calls rebuild. Every pick or expansion action updates the stored picks and calls
 * rebuild again. Picks are kept by displayed position (first or second) and are only turned into
 * current or copy resolutions when the editor opens or the merge is saved. finish writes either
 * the hand-edited text or the rendered document through the repository.
 */
package com.zenbefen.meshsync.feature.conflicts.presentation.text

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zenbefen.meshsync.core.domain.util.Result
import com.zenbefen.meshsync.core.presentation.toUiText
import com.zenbefen.meshsync.feature.conflicts.domain.ConflictRepository
import com.zenbefen.meshsync.feature.conflicts.domain.TextVersions
import com.zenbefen.meshsync.feature.conflicts.domain.merge.HunkResolution
import com.zenbefen.meshsync.feature.conflicts.domain.merge.InlineHighlight
import com.zenbefen.meshsync.feature.conflicts.domain.merge.MergeBlock
import com.zenbefen.meshsync.feature.conflicts.domain.merge.MergeDocument
import com.zenbefen.meshsync.feature.conflicts.domain.model.Conflict
import com.zenbefen.meshsync.feature.conflicts.domain.model.VersionSide
import com.zenbefen.meshsync.feature.conflicts.presentation.common.orderedVersions
import com.zenbefen.meshsync.feature.conflicts.presentation.common.toUi
import com.zenbefen.meshsync.feature.conflicts.presentation.common.toUiText as toUiTextDiff
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Drives the side-by-side text merge: each hunk is resolved by keeping the
 * first version's lines, the second's, or both. The merged result can be
 * edited by hand before it is saved. The per-hunk picks are kept in the
 * [SavedStateHandle].
 */
internal class TextConflictViewModel(
    private val conflictId: String,
    private val repository: ConflictRepository,
    private val savedStateHandle: SavedStateHandle
) : ViewModel() {

    /**
     * Single source of UI state; every change goes through update on this flow.
     */
    private val _state = MutableStateFlow(TextConflictState())
    val state: StateFlow<TextConflictState> = _state.asStateFlow()

    /**
     * These stay null until load succeeds, and every method that needs them returns early while
     * they are null, so actions arriving before loading finishes do nothing.
     */
    private var conflict: Conflict? = null
    private var loaded: TextVersions? = null
    private var document: MergeDocument? = null

    /** The side shown as FIRST; SECOND is the other one. */
    private var firstSide: VersionSide = VersionSide.CURRENT

    /** Indices of the context blocks the user chose to expand. */
    private val expanded = mutableSetOf<Int>()

    /**
     * Stored as one comma-joined string of index:NAME pairs, so {0: FIRST, 3: BOTH} becomes
     * "0:FIRST,3:BOTH". Each read parses the string again, which is why rebuild copies it to a
     * local once.
     */
    private var picks: Map<Int, Pick>
        get() {
            // A missing key reads as an empty string, which split turns into a single blank entry;
            // the filter drops it and the result is an empty map.
            val raw = savedStateHandle.get<String>(KEY_PICKS).orEmpty()
            return raw.split(',')
                .filter { it.isNotBlank() }
                .associate {
                    // Parsing relies on the exact form the setter writes: an integer index, a
                    // colon, then the enum name.
                    it.substringBefore(':').toInt() to
                        Pick.valueOf(it.substringAfter(':'))
                }
        }
        set(value) {
            savedStateHandle[KEY_PICKS] =
                value.entries.joinToString(",") { (index, pick) ->
                    "$index:${pick.name}"
                }
        }

    /**
     * Loading starts as soon as the ViewModel is created, so the state keeps its default phase
     * until the coroutine finishes.
     */
    init {
        load()
    }

    private fun load(): Job = viewModelScope.launch {
        // If the conflict is not found, the repository is rescanned once and asked again; a second
        // miss ends in NOT_FOUND.
        val conflict = repository.find(conflictId) ?: run {
            repository.rescan()
            repository.find(conflictId)
        }

        if (conflict == null) {
            _state.update { it.copy(phase = ResolverPhase.NOT_FOUND) }
            return@launch
        }

        when (val result = repository.loadText(conflict)) {
            is Result.Success -> {
                // The side of the version returned first is stored in firstSide, and every later
                // mapping between displayed columns and current/copy depends on it.
                val (first, second) = conflict.orderedVersions()
                this@TextConflictViewModel.conflict = conflict
                loaded = result.data
                firstSide = first.side
                // The document is always built with current first and copy second, whatever the
                // display order; rebuild and toResolution swap the sides as needed.
                document = MergeDocument.of(result.data.current, result.data.copy)

                _state.update {
                    it.copy(
                        phase = ResolverPhase.READY,
                        fileName = conflict.fileName,
                        folderLabel = conflict.folderLabel,
                        first = first.toUi(),
                        second = second.toUi(),
                        sameContentNote = conflict.textDifferences.toUiTextDiff()
                    )
                }
                // Runs once the state is READY, so picks restored from the saved state show up
                // right away.
                rebuild()
            }
            is Result.Failure -> _state.update {
                // A load failure is also shown as NOT_FOUND, but carries the error text.
                it.copy(phase = ResolverPhase.NOT_FOUND, error = result.error.toUiText())
            }
        }
    }

    fun onAction(action: TextConflictAction) {
        when (action) {
            // Back navigation needs no work here.
            TextConflictAction.OnBackClick -> Unit
            is TextConflictAction.OnPick -> {
                // picks returns a new map on every read, so changes only persist through the
                // assignment below.
                val next = picks.toMutableMap()
                // Tapping the selected side again clears the block
                if (next[action.hunkIndex] == action.pick) {
                    next.remove(action.hunkIndex)
                } else {
                    next[action.hunkIndex] = action.pick
                }
                picks = next
                rebuild()
            }
            is TextConflictAction.OnPickAll -> {
                // Replaces every existing pick with the same side for all hunks; with no document
                // loaded this clears all picks.
                picks = document?.hunks?.associate { it.index to action.pick }.orEmpty()
                rebuild()
            }
            is TextConflictAction.OnViewChange ->
                _state.update { it.copy(view = action.view) }
            is TextConflictAction.OnExpandContext -> {
                // Expanded blocks are held only in memory, unlike picks; foldContext checks this
                // set.
                expanded.add(action.blockIndex)
                rebuild()
            }
            TextConflictAction.OnStartEditing -> startEditing()
            is TextConflictAction.OnEditorChange -> _state.update {
                it.copy(
                    editorText = action.text,
                    editorHasMarkers = MergeDocument.hasConflictMarkers(action.text)
                )
            }
            // Only the editor is reset; picks are kept, so the result view falls back to the
            // preview built from them.
            TextConflictAction.OnDiscardEdit -> _state.update {
                it.copy(isEditing = false, editorText = "", editorHasMarkers = false)
            }
            TextConflictAction.OnFinish -> finish()
        }
    }

    private fun startEditing() {
        val doc = document ?: return
        val conflict = conflict ?: return
        // Resolutions are passed in current/copy terms. Each label falls back to the file name, or
        // to the last path segment of the copy, when that side has no author.
        val text = doc.renderWithMarkers(
            resolutions = resolutions(),
            currentLabel = conflict.current.author?.name ?: conflict.fileName,
            copyLabel = conflict.copy.author?.name ?: conflict.copy.path.substringAfterLast('/')
        )
        _state.update {
            it.copy(
                isEditing = true,
                editorText = text,
                editorHasMarkers = MergeDocument.hasConflictMarkers(text),
                view = TextView.RESULT
            )
        }
    }

    private fun finish() {
        val conflict = conflict ?: return
        val versions = loaded ?: return
        val snapshot = _state.value
        // The finish rule lives in the state's canFinish, which is read from this snapshot.
        if (!snapshot.canFinish) return

        // While editing, the editor text is saved exactly as typed; otherwise the document is
        // rendered from the picks, and a null render saves nothing.
        val merged = if (snapshot.isEditing) {
            snapshot.editorText
        } else {
            val doc = document ?: return
            doc.render(resolutions()) ?: return
        }

        viewModelScope.launch {
            // isSaving is set and any old error cleared before the save; both outcomes reset
            // isSaving.
            _state.update {
                it.copy(isSaving = true, error = null)
            }
            when (val result = repository.resolveText(conflict, versions, merged)) {
                is Result.Success -> _state.update {
                    it.copy(phase = ResolverPhase.DONE, isSaving = false)
                }
                is Result.Failure -> _state.update {
                    it.copy(isSaving = false, error = result.error.toUiText())
                }
            }
        }
    }

    /** The user's choices, translated from a side to a keep decision. */
    private fun resolutions(): Map<Int, HunkResolution> =
        picks.mapValues { (_, pick) -> pick.toResolution() }

    /**
     * When the copy is displayed first, Pick.FIRST maps to COPY and Pick.BOTH to BOTH_COPY_FIRST,
     * so the merged order matches the order on screen.
     */
    private fun Pick.toResolution(): HunkResolution {
        // FIRST is the current version only when it was ordered first
        val currentFirst = firstSide == VersionSide.CURRENT
        return when (this) {
            Pick.FIRST -> if (currentFirst) HunkResolution.CURRENT else HunkResolution.COPY
            Pick.SECOND -> if (currentFirst) HunkResolution.COPY else HunkResolution.CURRENT
            Pick.BOTH -> if (currentFirst) HunkResolution.BOTH_CURRENT_FIRST
                else HunkResolution.BOTH_COPY_FIRST
        }
    }

    /**
     * Walks the blocks in order with two counters: firstNumber numbers the diff columns, and
     * resultNumber numbers the preview lines.
     */
    private fun rebuild() {
        val doc = document ?: return
        val picked = picks
        val currentFirst = firstSide == VersionSide.CURRENT
        val hunkCount = doc.hunks.size

        val diffBlocks = mutableListOf<DiffBlockUi>()
        val resultLines = mutableListOf<ResultLineUi>()

        // firstNumber follows the result as if every unpicked hunk took its first side. For
        // example, 2 common lines and then a hunk of 3 first and 1 second line picked SECOND: the
        // common lines get 1 and 2, both columns start at 3, and the next common block starts at
        // 4.
        var firstNumber = 1
        var resultNumber = 1

        doc.blocks.forEachIndexed { blockIndex, block ->
            when (block) {
                is MergeBlock.Common -> {
                    // The post-increment gives each line its number and then advances the counter
                    // for the next block.
                    val numbered = block.lines.map { NumberedLine(firstNumber++, it) }
                    diffBlocks.add(
                        foldContext(
                            blockIndex = blockIndex,
                            lines = numbered,
                            isLeadingEdge = blockIndex == 0,
                            isTrailingEdge = blockIndex == doc.blocks.lastIndex
                        )
                    )
                    block.lines.forEach { line ->
                        resultLines.add(ResultLineUi(resultNumber++, line, LineOrigin.COMMON))
                    }
                }
                is MergeBlock.Hunk -> {
                    // Turns current/copy into displayed first/second using the stored ordering.
                    val firstLines = if (currentFirst) block.current else block.copy
                    val secondLines = if (currentFirst) block.copy else block.current
                    val pick = picked[block.index]

                    // number is the 1-based hunk label shown to the user.
                    diffBlocks.add(
                        DiffBlockUi.Hunk(
                            hunkIndex = block.index,
                            number = block.index + 1,
                            pick = pick,
                            firstLines = firstLines.highlightLines(
                                others = secondLines,
                                firstLineNumber = firstNumber,
                                asCurrent = true
                            ),
                            secondLines = secondLines.highlightLines(
                                others = firstLines,
                                firstLineNumber = firstNumber,
                                asCurrent = false
                            )
                        )
                    )
                    // Advances by the size of the side that will end up in the result; an unpicked
                    // hunk counts as its first side.
                    firstNumber += when (pick) {
                        Pick.SECOND -> secondLines.size
                        Pick.BOTH -> firstLines.size + secondLines.size
                        else -> firstLines.size
                    }

                    when (pick) {
                        // An unpicked hunk takes a single placeholder line whose text is its
                        // marker number, so it still uses one result number.
                        null -> resultLines.add(
                            ResultLineUi(
                                number = resultNumber++,
                                text = (block.index + 1).toString(),
                                origin = LineOrigin.PENDING
                            )
                        )
                        Pick.FIRST -> firstLines.forEach { line ->
                            resultLines.add(ResultLineUi(resultNumber++, line, LineOrigin.FIRST))
                        }
                        Pick.SECOND -> secondLines.forEach { line ->
                            resultLines.add(ResultLineUi(resultNumber++, line, LineOrigin.SECOND))
                        }
                        // BOTH always places the first-displayed lines before the second.
                        Pick.BOTH -> {
                            firstLines.forEach { line ->
                                resultLines.add(ResultLineUi(resultNumber++, line, LineOrigin.FIRST))
                            }
                            secondLines.forEach { line ->
                                resultLines.add(ResultLineUi(resultNumber++, line, LineOrigin.SECOND))
                            }
                        }
                    }
                }
            }
        }

        _state.update {
            it.copy(
                blocks = diffBlocks,
                hunkTotal = hunkCount,
                resolvedCount = picked.count { (index, _) -> index < hunkCount },
                result = resultLines
            )
        }
    }

    /**
     * Long unchanged runs are trimmed to the lines next to the neighbouring
     * hunks, unless the user expanded the block.
     *
     * @param isLeadingEdge true for the first block of the document
     * @param isTrailingEdge true for the last block of the document
     */
    private fun foldContext(
        blockIndex: Int,
        lines: List<NumberedLine>,
        isLeadingEdge: Boolean,
        isTrailingEdge: Boolean
    ): DiffBlockUi.Context {
        // Runs of 8 lines or fewer, and expanded blocks, are shown whole. A 20-line block between
        // two hunks keeps 3 lines at each end and hides 14. A 20-line leading block keeps only its
        // last 3 lines and hides 17.
        if (lines.size <= FOLD_THRESHOLD || blockIndex in expanded) {
            return DiffBlockUi.Context(blockIndex, lines, 0, emptyList())
        }
        // Keep the lines touching a hunk; fold the middle
        val head = if (isLeadingEdge) emptyList() else lines.take(CONTEXT_LINES)
        val tail = if (isTrailingEdge) emptyList() else lines.takeLast(CONTEXT_LINES)
        // Folding only happens above 8 lines, and at most 6 are kept, so hidden is always at least
        // 3.
        val hidden = lines.size - head.size - tail.size
        return DiffBlockUi.Context(blockIndex, head, hidden, tail)
    }

    /** Attaches the part of each line that actually changed, as a column range. */
    private fun List<String>.highlightLines(
        others: List<String>,
        firstLineNumber: Int,
        asCurrent: Boolean
    ): List<HunkLineUi> = mapIndexed { index, text ->
        val other = others.getOrNull(index)
        // Lines are paired by index, so a line with no counterpart at the same index gets no
        // highlight. The first column's text is always passed first, so both columns read their
        // own half of the same pair.
        val delta = other?.let {
            if (asCurrent) InlineHighlight.between(text, it) else InlineHighlight.between(it, text)
        }
        // An empty range means no highlight; otherwise it becomes an end-exclusive column range.
        val range = (if (asCurrent) delta?.first else delta?.second)
            ?.takeIf { !it.isEmpty }
            ?.let { it.start until it.end }

        // Both columns start numbering at the same firstLineNumber, since either side could fill
        // those result lines.
        HunkLineUi(
            number = firstLineNumber + index,
            text = text,
            highlight = range
        )
    }

    private companion object {
        /**
         * Key under which the encoded picks string is saved.
         */
        const val KEY_PICKS = "picks"

        // Unchanged runs longer than this are folded
        const val FOLD_THRESHOLD = 8
        /**
         * Number of lines kept on each hunk-facing side of a folded block.
         */
        const val CONTEXT_LINES = 3
    }
}
