/*
 * This suspends, so it must run in a coroutine. It first shuts the drawer, then either warns in a
 * snackbar for draft content or opens the notification settings screen.
 */
package ui.screens.drawer

import androidx.compose.material.ScaffoldState
import cafe.adriel.voyager.navigator.Navigator
import di.ContentSource
import ui.screens.FestivalDay
import ui.screens.eventnotificationsettingsscreen.EventNotificationSettingsScreen
import ui.screens.messageguests.EventLookupData

/** Opens the event's notification settings; draft previews get the snackbar, as for notifications. */
suspend fun notificationSettingButtonAction(
    scaffoldState: ScaffoldState,
    contentSource: ContentSource,
    navigator: Navigator,
    festivalDay: FestivalDay,
) {
    if (scaffoldState.drawerState.isOpen) {
        // close() suspends until the drawer has shut, so the snackbar or navigation happens
        // afterward.
        scaffoldState.drawerState.close()
    }
    if (contentSource is ContentSource.Draft) {
        // showSnackbar suspends until the snackbar is dismissed or times out.
        scaffoldState.snackbarHostState.showSnackbar("Unavailable In Draft Preview Mode")
    } else {
        val account = festivalDay.account
        navigator.push(
            EventNotificationSettingsScreen(
                EventLookupData(account.accountName, account.accountId, festivalDay.yearData.eventId, festivalDay.zoneId.id, true, account.isCommunityEvent)
            )
        )
    }
}
