package ui.screens.eventinfo

import data.publishedevents.models.PublishedEvent

/** How the join page was reached, with the event it opens on. */
sealed class EventInfoOpenType {
    /** Picked from the search results; its account's published event is read again on open. */
    data class SearchResult(val publishedEvent: PublishedEvent) : EventInfoOpenType()
}
