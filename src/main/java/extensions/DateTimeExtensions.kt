package extensions

import common.TimeFormat
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.plus
import kotlinx.datetime.toInstant
import kotlinx.datetime.toLocalDateTime

/** Wall-clock arithmetic: the time is moved on as if in UTC, so no daylight-saving gap applies. */
fun LocalDateTime.plus(value: Int, unit: DateTimeUnit): LocalDateTime =
    toInstant(TimeZone.UTC).plus(value, unit, TimeZone.UTC).toLocalDateTime(TimeZone.UTC)

/** For example "Jul 4". */
fun LocalDate.toMonthDayString(): String =
    month.name.take(3).lowercase().replaceFirstChar { it.uppercase() } + " " + day

@JvmName("toMonthDayStringOf")
fun toMonthDayString(localDate: LocalDate): String = localDate.toMonthDayString()

fun toMonthDayString(localDateTime: LocalDateTime): String = localDateTime.date.toMonthDayString()

/** "9:05 PM" for the 12-hour format, "21:05" for the 24-hour one. */
fun LocalDateTime.toDisplayTime(timeFormat: TimeFormat): String {
    val minutes = minute.toString().padStart(2, '0')
    return when (timeFormat) {
        TimeFormat.Twelve -> "${(hour + 11) % 12 + 1}:$minutes ${if (hour < 12) "AM" else "PM"}"
        TimeFormat.TwentyFour -> "${hour.toString().padStart(2, '0')}:$minutes"
    }
}
