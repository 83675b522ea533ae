/*
 * Sends messages through MessageGuestsViewModel and follows one to the attendee side. Then checks
 * that blank, too long or badly timed input is refused and stores nothing.
 */
package ui.screens.messageguests

import common.TimeProvider
import common.randomUUID
import data.account.ResultOf
import data.messaging.MessagingRepositoryApi
import home.ScheduleChangeFilter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.koin.core.component.get
import org.koin.core.parameter.parametersOf
import testing.AppTest
import ui.screens.eventnotificationscreen.EventNotificationViewModel
import ui.screens.messageguests.MessageInputError.Blank
import ui.screens.messageguests.MessageInputError.InvalidTime
import ui.screens.messageguests.MessageInputError.TooLong
import kotlin.time.Duration.Companion.hours

class MessageGuestsViewModelTest : AppTest() {
    /**
     * Only isRemote differs between the two tests; both use Berlin time.
     */
    private fun lookup(isRemote: Boolean) = EventLookupData("Fest", randomUUID(), randomUUID(), "Europe/Berlin", isRemote, false)

    @Test
    fun `a sent message reaches the attendee, who sees it and has it marked seen`() {
        val event = lookup(true)
        val organizer = get<MessageGuestsViewModel>()
        // The title is padded with spaces; the attendee later sees it trimmed.
        organizer.titleChanged(" Gates open ")
        organizer.bodyChanged("Doors at six")
        organizer.sendMessage(event) { error("send failed") }
        val sent = organizer.uiState.await { it.sentMessage != null }
        // After sending, the form is back to its defaults and holds only the sent message.
        assertEquals(MessageGuestsUiState(sentMessage = sent.sentMessage), sent)
        val attendee = get<EventNotificationViewModel> { parametersOf(event, false, true) }
        val unread = get<ScheduleChangeFilter>().isUnreadMessage(event.eventId)
        unread.await { it }
        // markSeenWhileShown runs in its own coroutine while the message counts as shown, and is
        // cancelled once the seen state is confirmed.
        val shown = CoroutineScope(Dispatchers.Default).launch { attendee.markSeenWhileShown() }
        val seen = attendee.messagesFlow.await { it.singleOrNull()?.isSeen == true }.single()
        assertEquals(listOf("Gates open", "Doors at six"), listOf(seen.title, seen.body))
        // Marking the message seen clears the unread flag.
        unread.await { !it }
        shown.cancel()
        val messages = get<MessagingRepositoryApi>()
        // Refreshing reports Success(0), and the stored list still holds exactly the seen message.
        assertEquals(ResultOf.Success(0), runBlocking { messages.refreshMessages(event.eventId) })
        assertEquals(listOf(seen), runBlocking { messages.observeMessages(event.eventId).first() })
    }

    @Test
    fun `blank, too long and unscheduled times are refused`() {
        val event = lookup(false)
        val zone = TimeZone.of(event.timeZoneId)
        val vm = get<MessageGuestsViewModel>()
        val state = { vm.uiState.value }
        vm.titleChanged("t".repeat(MAX_MESSAGE_TITLE_LENGTH))
        vm.bodyChanged("b".repeat(MAX_MESSAGE_BODY_LENGTH))
        // Titles and bodies of exactly the maximum length are accepted.
        assertTrue(state().isSendValid(zone))
        vm.titleChanged("t".repeat(MAX_MESSAGE_TITLE_LENGTH + 1))
        // A single space counts as blank.
        vm.bodyChanged(" ")
        assertEquals(listOf(TooLong, Blank), listOf(state().titleError, state().bodyError))
        vm.titleChanged("")
        vm.bodyChanged("b".repeat(MAX_MESSAGE_BODY_LENGTH + 1))
        assertEquals(listOf(Blank, TooLong), listOf(state().titleError, state().bodyError))
        vm.titleChanged("Hi")
        vm.bodyChanged("Hello")
        vm.sendTimeChanged("nonsense")
        // An unscheduled message ignores the send time text.
        assertNull(state().sendTimeError(zone))
        vm.scheduledChanged(true)
        // One hour ago in Berlin, written the way the input expects: the LocalDateTime text is cut
        // to 16 characters with T replaced by a space, so 2030-07-05T11:00 becomes 2030-07-05
        // 11:00.
        val past = (TimeProvider.getNowInstant() - 1.hours).toLocalDateTime(zone).toString().take(16).replace('T', ' ')
        // Once the message is scheduled, an empty, unparsable or past time is refused.
        listOf("", "nonsense", past).forEach {
            vm.sendTimeChanged(it)
            assertEquals(InvalidTime, state().sendTimeError(zone))
        }
        vm.sendMessage(event) { error("send failed") }
        // The refused send stores no message.
        assertEquals(emptyList<Any>(), runBlocking { get<MessagingRepositoryApi>().observeMessages(event.eventId).first() })
    }
}
