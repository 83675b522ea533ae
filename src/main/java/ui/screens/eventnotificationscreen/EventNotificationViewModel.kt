package ui.screens.eventnotificationscreen

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.russhwolf.settings.Settings
import common.TimeFormat
import common.TimeProvider
import data.account.ResultOf
import data.artist.ArtistRepositoryApi
import data.artist.model.Artist
import data.messaging.MessagingRepositoryApi
import data.messaging.model.NotificationMessage
import ui.screens.settings.getTimeFormat
import di.MultiLogger
import di.ScheduleChangeNotifier
import home.ScheduleChangeFilter
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.datetime.TimeZone
import ui.screens.messageguests.EventLookupData

/**
 * The messages sent for an event (not the scheduled ones), and the artists whose latest change
 * the organizers announced. Messages count as seen while this screen shows them.
 */
class EventNotificationViewModel(
    private val eventLookupData: EventLookupData,
    private val messagingRepositoryApi: MessagingRepositoryApi,
    private val artistRepositoryApi: ArtistRepositoryApi,
    private val logger: MultiLogger,
    private val scheduleChangeNotifier: ScheduleChangeNotifier,
    private val settings: Settings,
    private val fromNotification: Boolean,
    private val forCurrentEvent: Boolean,
) : ViewModel() {
    private val eventId = eventLookupData.eventId
    private val filter = ScheduleChangeFilter(messagingRepositoryApi, TimeProvider)

    val timeZone: TimeZone = TimeZone.of(eventLookupData.timeZoneId)
    val timeFormat: TimeFormat get() = settings.getTimeFormat()

    val messagesFlow: Flow<List<NotificationMessage>> = filter.sentMessages(eventId)

    val scheduleChangesFlow: Flow<List<Artist>> =
        artistRepositoryApi.observeArtists(eventId).map { artists -> artists.filter { it.isSendNotifications } }

    private val _isRefreshFailedFlow = MutableStateFlow(false)
    val isRefreshFailedFlow: StateFlow<Boolean> = _isRefreshFailedFlow

    init {
        refresh()
    }

    /** While this is collected (the screen shows), each unseen message is marked seen. */
    suspend fun markSeenWhileShown() = filter.isUnreadMessage(eventId).filter { it }.collect { markSeen() }

    /** Fetches newly sent messages (none to fetch for local demo content). */
    fun refresh() {
        if (!eventLookupData.isRemote) return
        viewModelScope.launch {
            // A notification announces a change, so the lineup is fetched again too.
            if (fromNotification) {
                artistRepositoryApi.refreshArtists(eventLookupData.accountId, eventId)
            }
            _isRefreshFailedFlow.value = messagingRepositoryApi.refreshMessages(eventId) is ResultOf.Failure
        }
    }

    private suspend fun markSeen() {
        logger.d("Messages of $eventId seen")
        messagingRepositoryApi.setSentMessagesSeen(eventId)
        // The event on screen behind this one drops its unread mark.
        if (forCurrentEvent) {
            scheduleChangeNotifier.notifyChange(eventId)
        }
    }
}
