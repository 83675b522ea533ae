/*
 * Checks that the account screen splits events into upcoming and past by their end time in the
 * event's own zone, shows a help line, and shows "Add an event" depending on the user's role. The
 * account holds two events that ended 23 and 25 hours ago. Its state lives in a Compose mutable
 * state, so assigning a new state recomposes AccountOpenedScreen and the same screen can be
 * checked again under other users and flags.
 */
package ui.screens.accountoverview.account

import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.*
import coil3.PlatformContext
import common.TimeProvider
import data.account.model.Account
import data.account.model.EventReference
import data.user.AccountRole
import data.user.AccountUsers
import di.AppMode
import extensions.plus
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.TimeZone
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.koin.core.component.get
import org.koin.core.parameter.parametersOf
import testing.AppTest
import ui.screens.accountoverview.AccountViewModel

class AccountOpenedScreenTest : AppTest() {
    @OptIn(ExperimentalTestApi::class)
    @Test
    fun `B5 upcoming and past split at end + 24 h in the event zone, help line, adding by role`() = runComposeUiTest {
        // Pacific/Kiritimati is UTC+14, so times in this zone are far from UTC and from most
        // machine zones.
        val zone = TimeZone.of("Pacific/Kiritimati")
        val now = TimeProvider.getTime(zone)
        // Each event ends endedAgo hours before now and starts 24 * days hours before its end. For
        // example, event(30, 23) ends 23 h ago, starts 743 h ago, and has the id "e30".
        fun event(days: Int, endedAgo: Int) = now.plus(-endedAgo, DateTimeUnit.HOUR).let { EventReference("e$days", it.plus(-24 * days, DateTimeUnit.HOUR), it, zone, false) }
        // The ends at 23 h and 25 h ago lie on either side of the 24 h cutoff in the test name.
        // The past event is listed first, so any reordering comes from the screen.
        val upcoming = event(30, 23); val past = event(60, 25)
        val account = Account("a", "Fest", eventList = listOf(past, upcoming))
        val vm = get<AccountViewModel> { parametersOf(AppMode.Normal, PlatformContext.INSTANCE) }
        fun user(role: AccountRole, id: String = "me") = AccountUsers(id, "$id@x.y", role, "me")
        // The signed-in user "me" is an Editor; "o" is the Owner.
        var state by mutableStateOf(vm.accountOpenedState(account, listOf(account), listOf(user(AccountRole.Editor), user(AccountRole.Owner, "o"))))
        setContent { AccountOpenedScreen(false, vm, state.copy(isMenuOpenedOnce = true), rememberScrollState()) }
        val order = listOf("Upcoming Events", upcoming.getInfoDisplayDate(), "Past Events", past.getInfoDisplayDate())
        // Sorting the labels by their top edge and comparing the result with the expected list
        // checks the vertical order without fixed coordinates.
        assertEquals(order, order.sortedBy { onNodeWithText(it).fetchSemanticsNode().boundsInRoot.top })
        val help = "Select an event to open and manage it."
        // While no event has been opened, the help line shows twice, and an Editor gets no add
        // button.
        onAllNodesWithText(help).assertCountEquals(2)
        onNodeWithText("Add an event").assertDoesNotExist()
        // With "me" as Admin and isEventOpenedOnce set, the add button appears and both help lines
        // go away.
        state = state.copy(accountUsers = listOf(user(AccountRole.Admin)), isEventOpenedOnce = true)
        onNodeWithText("Add an event").assertExists()
        onAllNodesWithText(help).assertCountEquals(0)
    }
}
