/*
 * Exposes the joined events from the repository as a StateFlow sorted by start date, latest first,
 * and handles opening or leaving one. Opening stores the event as active in the repository and
 * then raises a flag that the screen watches in order to navigate. Leaving runs in the model's
 * scope: it unsubscribes the event's notification topics first and then removes the event from the
 * stored list.
 */
package ui.screens.myevents

import cafe.adriel.voyager.core.model.ScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import common.analytics.AnalyticsLogger
import data.myevents.MyEventRepositoryApi
import data.publishedevents.models.PublishedEvent
import data.subscriptiontopics.SubscriptionTopicsRepositoryApi
import di.MultiLogger
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/** The joined events, latest first; one is opened or left. */
class MyEventViewModel(
    private val myEventsApi: MyEventRepositoryApi,
    private val logger: MultiLogger,
    private val subscriptionTopics: SubscriptionTopicsRepositoryApi,
    analyticsLogger: AnalyticsLogger,
) : ScreenModel {
    /** null until the joined events are read. */
    val myEvents: StateFlow<List<PublishedEvent>?> = myEventsApi.observeMyEvents()
        .map { events -> events.sortedByDescending { it.startDate } }
        .stateIn(screenModelScope, SharingStarted.Eagerly, null)

    /**
     * In this class the flag is only ever set to true, by openEvent.
     */
    private val _isEventOpened = MutableStateFlow(false)
    val isEventOpened: StateFlow<Boolean> = _isEventOpened

    fun openEvent(publishedEvent: PublishedEvent) {
        // The active event is set before the flag, because the navigation the flag triggers opens
        // the home of the active event.
        myEventsApi.setActiveEvent(publishedEvent)
        _isEventOpened.value = true
    }

    /** Leaves the event: its notifications stop and it is no longer listed. */
    fun removeEvent(publishedEvent: PublishedEvent) {
        logger.i("Leaving event ${publishedEvent.eventId}")
        // removeMyEvent runs only after unsubscribeAll returns. If unsubscribing throws, the event
        // stays listed. Both steps run in screenModelScope, so they stop if the screen model is
        // disposed.
        screenModelScope.launch {
            subscriptionTopics.unsubscribeAll(publishedEvent.eventId)
            myEventsApi.removeMyEvent(publishedEvent.eventId)
        }
    }
}
