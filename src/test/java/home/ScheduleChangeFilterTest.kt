/*
 * Sends messages through the real MessagingRepositoryApi and checks what ScheduleChangeFilter
 * reports as sent and unread for one event.
 */
package home

import common.TimeProvider
import common.randomUUID
import data.messaging.MessagingRepositoryApi
import data.messaging.model.NotificationMessage
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.Instant
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.koin.core.component.get
import testing.AppTest
import kotlin.time.Duration.Companion.hours

class ScheduleChangeFilterTest : AppTest() {
    @Test
    fun `only messages due by now count as sent and unread, newest first`() {
        val eventId = randomUUID()
        // Now is cut to whole milliseconds, so the messages built from it carry no finer
        // precision.
        val now = Instant.fromEpochMilliseconds(TimeProvider.getNowInstant().toEpochMilliseconds())
        // The three messages for the event are two hours and one hour before now, and one hour
        // after it.
        val (old, recent, later) = listOf(-2, -1, 1).map { NotificationMessage(randomUUID(), eventId, "T$it", "B", now + it.hours) }
        val repo = get<MessagingRepositoryApi>()
        // The messages are sent out of order, plus a copy of old for another event, so both the
        // ordering and the event filter are exercised.
        runBlocking { listOf(old, later, recent, old.copy(messageId = randomUUID(), eventId = randomUUID())).forEach { repo.sendMessage(it, false) } }
        val filter = get<ScheduleChangeFilter>()
        // Only the two messages already due for this event come out, newest first: recent, then
        // old.
        assertEquals(listOf(recent, old), runBlocking { filter.sentMessages(eventId).first() })
        filter.isUnreadMessage(eventId).await { it }
        runBlocking { repo.setSentMessagesSeen(eventId) }
        filter.isUnreadMessage(eventId).await { !it }
        // After marking seen, two messages are seen and one is not, which matches the single
        // message not yet due.
        assertEquals(listOf(false, true, true), runBlocking { repo.observeMessages(eventId).first() }.map { it.isSeen })
    }
}
