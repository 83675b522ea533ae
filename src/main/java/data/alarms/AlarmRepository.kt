/*
 * Keeps alarms before performances. Each alarm is stored in the local table and is scheduled or
 * cancelled through FestivalAlarmHelper. Every suspend method runs on the IO dispatcher. The ring
 * time is the start minus a lead time in minutes read from Settings.
 */
package data.alarms

import alarms.FestivalAlarmHelper
import com.russhwolf.settings.Settings
import common.TimeProvider
import di.MultiLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.minus
import models.DisplayPerformance

class AlarmRepository(
    private val alarmLocalApi: AlarmLocalApi,
    private val alarmHelper: FestivalAlarmHelper,
    private val settings: Settings,
    private val timeProvider: TimeProvider,
    private val logger: MultiLogger,
) : AlarmRepositoryApi {
    override fun observeAlarms(eventId: String): Flow<Set<String>> = alarmLocalApi.observeAlarms(eventId)

    override suspend fun setAlarm(displayPerformance: DisplayPerformance) = withContext(Dispatchers.IO) {
        alarmLocalApi.insert(displayPerformance.performanceId, displayPerformance.eventId)
        // The lead time defaults to 15 minutes when it is unset; with that default, a performance
        // starting at 20:00 rings at 19:45.
        val alarmTime = displayPerformance.startInstant.minus(settings.getInt(ALARM_MINUTES_BEFORE_KEY, 15), DateTimeUnit.MINUTE)
        // An alarm time already past is kept as the performance's state but does not ring.
        if (alarmTime > timeProvider.getNowInstant()) {
            alarmHelper.setAlarm(displayPerformance.performanceId, displayPerformance.artistName, alarmTime)
        } else {
            logger.i("Alarm time of ${displayPerformance.performanceId} has passed")
        }
    }

    override suspend fun removeAlarm(performanceId: String) = withContext(Dispatchers.IO) {
        // The row is removed before the platform alarm is cancelled, and the cancel is sent even
        // when no row existed.
        alarmLocalApi.delete(performanceId)
        alarmHelper.cancelAlarm(performanceId)
    }

    override suspend fun removeAllAlarms(eventId: String) = withContext(Dispatchers.IO) {
        // The ids have to be read before deleteByEvent runs, because that call would leave nothing
        // to cancel.
        alarmLocalApi.getAlarms(eventId).forEach(alarmHelper::cancelAlarm)
        alarmLocalApi.deleteByEvent(eventId)
    }

    companion object {
        /**
         * The Settings key for the lead time in minutes, read by setAlarm.
         */
        const val ALARM_MINUTES_BEFORE_KEY = "alarmMinutesBefore"
    }
}
