package common

import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/**
 * The app's one source of the current time. clock is swapped only by tests.
 */
object TimeProvider {
    internal var clock: Clock = Clock.System

    /** An instant is the same in every zone; the zone is taken for the callers' symmetry. */
    @Suppress("UNUSED_PARAMETER")
    fun getNowInstant(timeZone: TimeZone = TimeZone.UTC): Instant = clock.now()

    /** The current time as a UTC wall-clock time. */
    fun getTime(): LocalDateTime = getTime(TimeZone.UTC)

    /** The current wall-clock time in timeZone. */
    fun getTime(timeZone: TimeZone): LocalDateTime = clock.now().toLocalDateTime(timeZone)

    fun getLocalDate(timeZone: TimeZone = TimeZone.currentSystemDefault()): LocalDate = getTime(timeZone).date
}
