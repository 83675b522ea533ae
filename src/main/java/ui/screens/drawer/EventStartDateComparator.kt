package ui.screens.drawer

import data.account.model.EventReference

/**
 * Compare using the event start date, latest events first
 */
class EventStartDateComparator : Comparator<EventReference> {
    /**
     * Arguments are swapped so later start dates sort first; null start dates sort last.
     */
    override fun compare(a: EventReference, b: EventReference): Int =
        compareValues(b.startDate, a.startDate)
}
