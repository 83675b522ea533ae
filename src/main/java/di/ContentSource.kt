package di

/**
 * Which copy of an event's content is read: the published (Live) one, the organizer's Draft, or
 * the local Demo. named is the Koin qualifier of the database that holds it.
 */
sealed class ContentSource(val named: String) {
    data object Live : ContentSource("live")
    data object Draft : ContentSource("draft")
    data object Demo : ContentSource("demo")
}
