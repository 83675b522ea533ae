/*
 * Places the current moment against a festival's listed days: after the last day, inside one of
 * the days, or otherwise before. Each day is a 24-hour window from its start in the year's zone.
 * The current time is read as a UTC wall clock and turned into an instant.
 */
package common.states

import common.TimeProvider

import data.account.model.YearData

import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.TimeZone
import kotlinx.datetime.plus
import kotlinx.datetime.toInstant

sealed class FestivalActiveState {
    companion object {
        fun getFestivalActiveState(
            yearData: YearData,
            timeProvider: TimeProvider,
        ): FestivalActiveState {
            val currentTime = TimeProvider.getTime().toInstant(TimeZone.UTC)

            // This check runs first, so a time after the final day is never reported as before the
            // festival.
            yearData.dateList.lastOrNull()?.let { lastDay ->
                val startOfDay = lastDay.toInstant(yearData.zoneId)
                val endOfDay = startOfDay.plus(24, DateTimeUnit.HOUR)

                if (currentTime > endOfDay) {
                    return NotActive(FestivalNotActiveState.AfterFestival)
                }
            }


            yearData.dateList.forEachIndexed { day, time ->
                val startOfDay = time.toInstant(yearData.zoneId)
                val endOfDay = startOfDay.plus(24, DateTimeUnit.HOUR)

                // Start is inclusive and end exclusive. A day starting at 10:00Z covers 10:00 up
                // to, but not including, 10:00 the next day.
                if (currentTime == startOfDay || (currentTime > startOfDay && currentTime < endOfDay)) {
                    // The day is the zero-based index in dateList.
                    return Active(day)
                }
            }


            // Also reached when dateList is empty, or when the time falls in a gap between listed
            // days.
            return NotActive(FestivalNotActiveState.BeforeFestival)
        }
    }

    data class Active(val dayOfFestival: Int) : FestivalActiveState()
    data class NotActive(val notActiveState: FestivalNotActiveState) : FestivalActiveState()
}
