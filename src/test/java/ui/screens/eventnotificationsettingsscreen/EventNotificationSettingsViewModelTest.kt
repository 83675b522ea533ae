/*
 * Checks that the notification switch of EventNotificationSettingsViewModel drives the stored
 * subscription topics for one event. The switch is off at first, turning it on subscribes the
 * event id as the only topic, and turning it off empties the list and reads false again.
 */
package ui.screens.eventnotificationsettingsscreen

import common.randomUUID
import data.subscriptiontopics.SubscriptionTopicsRepositoryApi
import org.junit.jupiter.api.Test
import org.koin.core.component.get
import org.koin.core.parameter.parametersOf
import testing.AppTest
import ui.screens.messageguests.EventLookupData

class EventNotificationSettingsViewModelTest : AppTest() {
    @Test
    fun `the switch subscribes and unsubscribes the event's topic`() {
        val event = EventLookupData("Fest", randomUUID(), randomUUID(), "UTC", true, false)
        val vm = get<EventNotificationSettingsViewModel> { parametersOf(event) }
        val topics = get<SubscriptionTopicsRepositoryApi>().observeTopics(event.eventId)
        // Waiting for false first means the later true can only come from setEnabled.
        vm.isEnabledFlow.await { !it }
        vm.setEnabled(true)
        vm.isEnabledFlow.await { it }
        topics.await { it == listOf(event.eventId) }
        vm.setEnabled(false)
        topics.await { it.isEmpty() }
        vm.isEnabledFlow.await { !it }
    }
}
