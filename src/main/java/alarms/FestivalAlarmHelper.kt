package alarms

import com.russhwolf.settings.Settings
import di.createLogger
import kotlinx.datetime.Instant

/** Rings a performance's alarm at its time through the platform. */
interface FestivalAlarmHelper {
    fun setAlarm(performanceId: String, title: String, alarmTime: Instant)

    fun cancelAlarm(performanceId: String)
}

/** A desktop has no OS alarm: the alarm is kept in the database and shown as the performance's alarm state. */
@Suppress("UNUSED_PARAMETER")
fun createFestivalAlarms(settings: Settings): FestivalAlarmHelper = object : FestivalAlarmHelper {
    private val logger = createLogger()

    override fun setAlarm(performanceId: String, title: String, alarmTime: Instant) =
        logger.i("Alarm for $title ($performanceId) kept for $alarmTime; desktop has no OS alarm")

    override fun cancelAlarm(performanceId: String) = logger.i("Alarm of $performanceId removed")
}
