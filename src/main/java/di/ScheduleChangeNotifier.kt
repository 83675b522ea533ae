package di

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Tells the running app's screens that an event's messages or schedule changed (new messages
 * arrived, or they were read), so the screens showing that event refresh.
 */
interface ScheduleChangeNotifier {
    /** The ids of the events that changed. */
    val changes: SharedFlow<String>

    suspend fun notifyChange(eventId: String)
}

/** On desktop the change stays inside the app: there are no OS notifications. */
fun CreateScheduleChangeNotifier(): ScheduleChangeNotifier = object : ScheduleChangeNotifier {
    private val changeFlow = MutableSharedFlow<String>(extraBufferCapacity = 16)
    override val changes: SharedFlow<String> = changeFlow.asSharedFlow()

    override suspend fun notifyChange(eventId: String) = changeFlow.emit(eventId)
}
