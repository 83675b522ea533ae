package data.alarms

import kotlinx.coroutines.flow.Flow
import models.DisplayPerformance

/** Alarms before performances (live database); the platform's FestivalAlarmHelper rings them. */
interface AlarmRepositoryApi {
    /** The ids of the event's performances with an alarm. */
    fun observeAlarms(eventId: String): Flow<Set<String>>

    /** Keeps the alarm and has it ring the Settings "alarmMinutesBefore" minutes before the start. */
    suspend fun setAlarm(displayPerformance: DisplayPerformance)

    suspend fun removeAlarm(performanceId: String)

    suspend fun removeAllAlarms(eventId: String)
}
