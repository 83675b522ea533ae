/*
 * Schedules messages through MessageGuestsViewModel and checks that
 * ScheduledNotificationsSubViewModel lists only the scheduled ones, soonest first. Cancelling one
 * removes it both from the list and from what a reload returns.
 */
package ui.screens.scheduledNotifications

import common.TimeProvider
import common.randomUUID
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.koin.core.component.get
import testing.AppTest
import ui.screens.messageguests.EventLookupData
import ui.screens.messageguests.MessageGuestsViewModel
import ui.screens.scheduledNotifications.ScheduledMessagesState.Loaded
import kotlin.time.Duration.Companion.hours

class ScheduledNotificationsSubViewModelTest : AppTest() {
    @Test
    fun `scheduled messages are listed soonest first and one can be cancelled, remote and demo`() {
        // Runs once with isRemote true and once with false, each time with a fresh event.
        listOf(true, false).forEach { isRemote ->
            val event = EventLookupData("Fest", randomUUID(), randomUUID(), "Asia/Tokyo", isRemote, false)
            val zone = TimeZone.of(event.timeZoneId)
            // Tokyo local time hoursAhead from now, cut to minutes, such as 2030-07-06T09:00.
            fun text(hoursAhead: Int) = (TimeProvider.getNowInstant() + hoursAhead.hours).toLocalDateTime(zone).toString().take(16)
            // Uses a new view model for each message, schedules only when a time is given, and
            // returns the sent message.
            fun send(time: String?) = get<MessageGuestsViewModel>().run {
                titleChanged("At $time")
                bodyChanged("Body")
                if (time != null) {
                    scheduledChanged(true)
                    sendTimeChanged(time.replace('T', ' '))
                }
                sendMessage(event) { error("send failed") }
                uiState.await { it.sentMessage != null }.sentMessage!!
            }
            // Sent out of order: 48 hours ahead, then immediately, then 24 hours ahead.
            val later = send(text(48))
            send(null)
            val soonText = text(24)
            val soon = send(soonText)
            // The scheduled instant matches the entered minute in Tokyo time.
            assertEquals(soonText, soon.sendTime.toLocalDateTime(zone).toString().take(16))
            val list = get<ScheduledNotificationsSubViewModel>()
            runBlocking { list.load(event) }
            // The immediate message is absent, and soon comes before later.
            assertEquals(Loaded(listOf(soon, later)), list.scheduledMessagesFlow.value)
            assertTrue(runBlocking { list.cancel(event, soon) })
            assertEquals(Loaded(listOf(later)), list.scheduledMessagesFlow.value)
            runBlocking { list.load(event) }
            // Reloading confirms the cancel was stored, not just removed from the list.
            assertEquals(Loaded(listOf(later)), list.scheduledMessagesFlow.value)
        }
    }
}
