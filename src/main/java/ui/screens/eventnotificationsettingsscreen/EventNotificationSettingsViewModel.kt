/*
 * Controls the event's message notifications through a subscription topic whose id is the event
 * id. Whether they are on is derived from whether that id is in the observed topics. Changes go
 * through subscribe and unsubscribe, and a failure is only logged.
 */
package ui.screens.eventnotificationsettingsscreen

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import data.account.ResultOf
import data.subscriptiontopics.SubscriptionTopicsRepositoryApi
import di.MultiLogger
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import ui.screens.messageguests.EventLookupData

/** Turns the event's message notifications on and off: its topic is the event id. */
class EventNotificationSettingsViewModel(
    private val eventLookupData: EventLookupData,
    private val subscriptionTopicsApi: SubscriptionTopicsRepositoryApi,
    private val logger: MultiLogger,
) : ViewModel() {
    private val eventId = eventLookupData.eventId

    /**
     * This is true only while the event id is in the current topic list, so it follows every
     * change the repository reports.
     */
    val isEnabledFlow: Flow<Boolean> = subscriptionTopicsApi.observeTopics(eventId).map { eventId in it }

    fun setEnabled(isEnabled: Boolean) {
        viewModelScope.launch {
            // The event id is passed as both arguments, because the topic is the event itself.
            val result = if (isEnabled) {
                subscriptionTopicsApi.subscribe(eventId, eventId)
            } else {
                subscriptionTopicsApi.unsubscribe(eventId, eventId)
            }
            // A failed change is logged, and isEnabledFlow does not change.
            if (result is ResultOf.Failure) logger.e("Notifications of $eventId not changed", result.exception)
        }
    }
}
