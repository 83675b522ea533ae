/*
 * Follows a published event from search to joining, checks the upgrade prompt for events that need
 * a newer app, and manages the joined-events list. Each published() call saves a new event with
 * its own random name.
 */
package ui.screens.searchevents

import com.russhwolf.settings.Settings
import common.randomUUID
import common.states.EnabledState
import data.myevents.MyEventRepositoryApi
import data.publishedevents.PublishedEventRepositoryApi
import data.publishedevents.models.PublishedEvent
import data.subscriptiontopics.SubscriptionTopicsRepositoryApi
import di.OSPlatform
import extensions.toFirebaseSearchList
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.koin.core.component.get
import org.koin.core.parameter.parametersOf
import testing.AppTest
import ui.screens.eventinfo.EventInfoOpenType.SearchResult
import ui.screens.eventinfo.EventInfoUiState
import ui.screens.eventinfo.EventInfoViewModel
import ui.screens.myevents.MyEventViewModel

class SearchEventViewModelTest : AppTest() {
    private fun published(start: String = "2030-07-04", minVersion: Int = 0): PublishedEvent {
        // Fest plus the first 8 characters of a random UUID.
        val name = "Fest " + randomUUID().take(8)
        val date = LocalDate.parse(start)
        // Start and end are the same date; minVersion becomes the event's minimum app version.
        return PublishedEvent(randomUUID(), randomUUID(), name, name, name.toFirebaseSearchList(), "", "", "", "", listOf(),
            date, date, TimeZone.of("Europe/Berlin"), "", null, null, false, minVersion)
            .also { runBlocking { get<PublishedEventRepositoryApi>().savePublishedEvent(it) } }
    }

    private fun info(event: PublishedEvent) = get<EventInfoViewModel> { parametersOf(SearchResult(event), true) }

    @Test
    fun `F1 a searched event opens, joins and becomes the active event`() = runBlocking {
        val event = published()
        val search = get<SearchEventViewModel>()
        // Searches for the random suffix in upper case with a leading space, and the event is
        // still found.
        search.search(" " + event.accountName.substringAfter(' ').uppercase())
        assertEquals(SearchEventUiState.Results(listOf(event)), search.searchUiState.await { it is SearchEventUiState.Results })
        val info = info(event)
        // Loaded carries the event, the current platform and Enabled.
        assertEquals(EventInfoUiState.Loaded(event, get<OSPlatform>(), EnabledState.Enabled), info.eventInfoUiStateFlow.await { it != EventInfoUiState.Loading })
        // Opening the event joins it, and the state then becomes Selected.
        info.openEventClicked(event, true)
        info.eventInfoUiStateFlow.await { it == EventInfoUiState.Selected }
        assertEquals(listOf(event), get<MyEventRepositoryApi>().observeMyEvents().first())
        assertEquals(listOf(event.eventId), get<SubscriptionTopicsRepositoryApi>().observeTopics(event.eventId).first())
        // The joined event's account and event ids become the active ones in Settings.
        assertEquals(listOf(event.accountId, event.eventId), listOf("activeAccount", "activeEventSelectedKey").map { get<Settings>().getStringOrNull(it) })
        assertEquals(setOf(event.eventId), search.joinedEventIds.await { it.isNotEmpty() })
    }

    @Test
    fun `an event that needs a newer app asks for an upgrade`() {
        val event = published(minVersion = get<OSPlatform>().appVersion + 1)
        // The view model gets a copy that claims minimum version 0, yet it reports UpgradeRequired
        // with the stored event, whose minimum is one above the app version.
        assertEquals(EventInfoUiState.UpgradeRequired(event), info(event.copy(minimumAppVersion = 0)).eventInfoUiStateFlow.await { it != EventInfoUiState.Loading })
    }

    @Test
    fun `F2 my events lists the joined events latest first, opens and leaves them`() = runBlocking {
        val (old, new) = listOf("2029-01-01", "2031-01-01").map { published(it) }
        val topics = get<SubscriptionTopicsRepositoryApi>()
        // Both events are joined directly through the repositories, each subscribed to its own
        // event id as topic.
        listOf(old, new).forEach { get<MyEventRepositoryApi>().addMyEvent(it); topics.subscribe(it.eventId, it.eventId) }
        val myEvents = get<MyEventViewModel>()
        // Listed latest first: the 2031 event before the 2029 one.
        assertEquals(listOf(new, old), myEvents.myEvents.await { it?.size == 2 })
        myEvents.openEvent(old)
        // Opening a joined event makes it the active event.
        assertEquals(old.eventId, get<Settings>().getStringOrNull("activeEventSelectedKey"))
        myEvents.removeEvent(new)
        assertEquals(listOf(old), myEvents.myEvents.await { it?.size == 1 })
        // Leaving an event also drops its topic subscription.
        assertEquals(listOf<String>(), topics.observeTopics(new.eventId).first())
    }
}
