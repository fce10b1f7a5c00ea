/*
 * Formats sizes, percentages and times for display. Byte counts become a scaled string with at
 * most one decimal, and percentages are clamped to 0..100. Instants become either `HH:MM` text or
 * UiText resources with arguments. The time helpers all go through toLocal, so the clock and the
 * date follow the zone passed in or the system default. toDayAndTimeUiText always uses the system
 * zone for both the instant and now.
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
import com.zenbefen.meshsync.core.presentation.resources.weekday_friday
import com.zenbefen.meshsync.core.presentation.resources.weekday_monday
import com.zenbefen.meshsync.core.presentation.resources.weekday_saturday
import com.zenbefen.meshsync.core.presentation.resources.weekday_sunday
import com.zenbefen.meshsync.core.presentation.resources.weekday_thursday
import com.zenbefen.meshsync.core.presentation.resources.weekday_tuesday
import com.zenbefen.meshsync.core.presentation.resources.weekday_wednesday

import kotlin.math.roundToLong
import kotlin.time.Clock
import kotlin.time.Duration.Companion.days
import kotlin.time.Instant

import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/** Converte bytes em uma string legível (`B`, `KB`, `MB`, `GB`, `TB`). */
fun formatBytes(
    bytes: Long,
    decimalSeparator: Char = systemDecimalSeparator(),
): String {
    val unit = 1024.0
    val units = listOf("B", "KB", "MB", "GB", "TB")

    // Negative inputs are clamped to zero, so they print as `0 B`.
    var size = bytes.toDouble().coerceAtLeast(0.0)
    var index = 0
    // Muda de unidade a partir de 1000, dividindo por 1024.
    while (size >= 1000.0 && index < units.lastIndex) {
        size /= unit
        index++
    }

    // Plain bytes never show decimals, and values of 100 or more drop the decimal part. For
    // example, 150.4 KB prints as `150 KB`.
    val formatted = if (index == 0 || size >= 100) {
        size.roundToLong().toString()
    } else {
        // The value is rounded once to tenths and then split, so 1536 bytes gives 1.5 and then
        // tenths 15, which prints as `1.5 KB`.
        val tenths = (size * 10).roundToLong()
        "${tenths / 10}$decimalSeparator${tenths % 10}"
    }

    return "$formatted ${units[index]}"
}

/** Formata um porcentual inteiro (`87` → `"87%"`). Números são comuns a todo locale. */
fun formatPercent(value: Double): String =
    "${value.toInt().coerceIn(0, 100)}%"

/** Converte este [Instant] para [LocalDateTime] no [zone] indicado. */
fun Instant.toLocal(zone: TimeZone = TimeZone.currentSystemDefault()): LocalDateTime =
    toLocalDateTime(zone)

/** Formata a hora do dia de forma curta (`HH:MM`). Números são comuns a todo locale. */
fun Instant.formatClock(zone: TimeZone = TimeZone.currentSystemDefault()): String {
    val t = toLocal(zone)
    return "${t.hour.toString().padStart(2, '0')}:${t.minute.toString().padStart(2, '0')}"
}

/** Tempo relativo curto (agora, ou minutos, horas ou dias atrás). */
fun Instant.toRelativeUiText(now: Instant = Clock.System.now()): UiText {
    val delta = now - this
    val minutes = delta.inWholeMinutes
    return when {
        // An instant ahead of now, such as a peer clock that runs fast, also reads as just now.
        minutes < 1 -> UiText.Resource(Res.string.time_just_now)
        minutes < 60 -> UiText.Resource(Res.string.time_minutes_ago, minutes)
        // Whole minutes pick the branch, and the reported hours or days are truncated. For
        // example, 150 minutes gives 2 hours and 2000 minutes gives 1 day.
        minutes < 60 * 24 -> UiText.Resource(Res.string.time_hours_ago, delta.inWholeHours)
        else -> UiText.Resource(Res.string.time_days_ago, delta.inWholeDays)
    }
}

/**
 * Formata um timestamp como dia + hora:
 *  - hoje              → texto de hoje com `HH:MM`
 *  - ontem             → texto de ontem com `HH:MM`
 *  - últimos 7 dias    → dia da semana com `HH:MM`
 *  - mais antigos      → `DD`, `MM` e `HH:MM`
 *
 * Usa sempre o fuso do sistema.
 */
fun Instant.toDayAndTimeUiText(
    now: Instant = Clock.System.now(),
): UiText {
    val zone = TimeZone.currentSystemDefault()
    val target = toLocal(zone).date
    val today = now.toLocal(zone).date
    val clock = formatClock(zone)

    // Today and yesterday compare calendar dates in the zone. The older form prints the month
    // ordinal plus one, because the ordinal is 0 for January.
    return when {
        target == today -> UiText.Resource(Res.string.time_today_at, clock)
        // Yesterday is the calendar date of the moment exactly one day before now.
        target == (now - 1.days).toLocal(zone).date ->
            UiText.Resource(Res.string.time_yesterday_at, clock)
        // The seven-day window measures elapsed time, not calendar days.
        now - this < 7.days ->
            UiText.Resource(weekdays[target.dayOfWeek.ordinal], clock)
        else -> UiText.Resource(
            Res.string.time_date_at,
            target.day.toString().padStart(2, '0'),
            (target.month.ordinal + 1).toString().padStart(2, '0'),
            clock,
        )
    }
}

/**
 * The list is indexed by DayOfWeek ordinal, so its order must stay Monday to Sunday.
 */
private val weekdays = listOf(
    Res.string.weekday_monday,
    Res.string.weekday_tuesday,
    Res.string.weekday_wednesday,
    Res.string.weekday_thursday,
    Res.string.weekday_friday,
    Res.string.weekday_saturday,
    Res.string.weekday_sunday,
)
