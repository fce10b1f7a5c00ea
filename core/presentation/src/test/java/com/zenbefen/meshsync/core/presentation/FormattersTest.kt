/*
 * Pins the text formatters for relative age, day-and-time labels, byte sizes and percentages. Each
 * result is compared through the resource id and arguments its UiText carries, with the JVM's
 * default time zone held at UTC for every test.
 */
package com.zenbefen.meshsync.core.presentation

import com.zenbefen.meshsync.core.presentation.resources.Res
import com.zenbefen.meshsync.core.presentation.resources.time_date_at
import com.zenbefen.meshsync.core.presentation.resources.time_days_ago
import com.zenbefen.meshsync.core.presentation.resources.time_hours_ago
import com.zenbefen.meshsync.core.presentation.resources.time_just_now
import com.zenbefen.meshsync.core.presentation.resources.time_minutes_ago
import com.zenbefen.meshsync.core.presentation.resources.time_today_at
import com.zenbefen.meshsync.core.presentation.resources.time_yesterday_at
import com.zenbefen.meshsync.core.presentation.resources.weekday_saturday
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds
import kotlin.time.Instant
import kotlinx.coroutines.test.runTest
import org.jetbrains.compose.resources.StringResource

class FormattersTest {
    /**
     * Kept so restore can put back the JVM-wide zone, which would otherwise stay UTC for later
     * tests in the same process.
     */
    private val saved = java.util.TimeZone.getDefault()
    private val now = Instant.parse("2024-06-12T12:00:00Z") // a Wednesday

    @BeforeTest fun utc() = java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("UTC"))
    @AfterTest fun restore() = java.util.TimeZone.setDefault(saved)

    /**
     * Reduces a UiText to its resource and argument list, so results compare without resolving
     * strings.
     */
    private fun UiText.parts(): Pair<StringResource, List<Any>> =
        (this as UiText.Resource).id to args.toList()

    @Test
    fun relativeTimeTruncatesToWholeHoursAndDays() {
        assertEquals(Res.string.time_just_now to emptyList(), (now + 30.seconds).toRelativeUiText(now).parts())
        assertEquals(Res.string.time_minutes_ago to listOf<Any>(59L), (now - 59.minutes).toRelativeUiText(now).parts())
        // 150 minutes is 2.5 hours and 2000 minutes about 33 hours; both are truncated to whole
        // units, giving 2 hours and 1 day.
        assertEquals(Res.string.time_hours_ago to listOf<Any>(2L), (now - 150.minutes).toRelativeUiText(now).parts())
        assertEquals(Res.string.time_days_ago to listOf<Any>(1L), (now - 2000.minutes).toRelativeUiText(now).parts())
    }

    @Test
    fun dayAndTimePicksTodayYesterdayWeekdayOrDate() = runTest {
        val at = { s: String -> Instant.parse(s).toDayAndTimeUiText(now).parts() }
        assertEquals(Res.string.time_today_at to listOf<Any>("08:30"), at("2024-06-12T08:30:00Z"))
        assertEquals(Res.string.time_yesterday_at to listOf<Any>("23:59"), at("2024-06-11T23:59:00Z"))
        // Four days before the Wednesday now falls on Saturday and gets the weekday name rather
        // than a date.
        assertEquals(Res.string.weekday_saturday to listOf<Any>("10:00"), at("2024-06-08T10:00:00Z"))
        // Older dates carry a zero-padded day and month, and the next line shows the day first:
        // 01/05, 09:05.
        assertEquals(Res.string.time_date_at to listOf<Any>("01", "05", "09:05"), at("2024-05-01T09:05:00Z"))
        assertEquals("01/05, 09:05", Instant.parse("2024-05-01T09:05:00Z").toDayAndTimeUiText(now).asStringAsync())
    }

    @Test
    fun bytesScaleWithTheGivenDecimalSeparator() {
        // Negative sizes show as 0 B. The unit steps up at 1000, yet 154010 giving 150 KB and
        // 2684354560 giving 2.5 GB only fit division by 1024. TB is the largest unit.
        assertEquals("0 B", formatBytes(-5, '.'))
        assertEquals("999 B", formatBytes(999, '.'))
        assertEquals("1.0 KB", formatBytes(1000, '.'))
        assertEquals("1,5 KB", formatBytes(1536, ','))
        assertEquals("150 KB", formatBytes(154_010, '.'))
        assertEquals("2.5 GB", formatBytes(2_684_354_560, '.'))
        assertEquals("2048 TB", formatBytes(2048L shl 40, '.'))
    }

    @Test
    fun percentIsTruncatedAndClamped() {
        // Fractions are dropped rather than rounded, and values outside 0..100 are clamped.
        assertEquals("87%", formatPercent(87.9))
        assertEquals("0%", formatPercent(-3.0))
        assertEquals("100%", formatPercent(150.0))
    }
}
