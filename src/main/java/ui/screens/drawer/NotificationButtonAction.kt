/*
 * Closes the drawer if it is open, then either opens the event notification screen for the current
 * festival day or shows a snackbar in draft preview. The screen gets lookup data drawn from the
 * account, the year data and the time zone, plus the active theme colour as hex.
 */
package ui.screens.drawer

import androidx.compose.material.ScaffoldState
import androidx.compose.ui.graphics.Color

import cafe.adriel.voyager.navigator.Navigator

import com.github.ajalt.colormath.model.RGB

import di.ContentSource

import ui.screens.FestivalDay
import ui.screens.eventnotificationscreen.EventNotificationScreen
import ui.screens.messageguests.EventLookupData

suspend fun notificationButtonAction(
    scaffoldState: ScaffoldState,
    contentSource: ContentSource,
    navigator: Navigator,
    festivalDay: FestivalDay,
) {

    // If closing the drawer fails, the call stops here, so neither the screen nor the snackbar
    // follows.
    try {
        if (scaffoldState.drawerState.isOpen) {
            scaffoldState.drawerState.close()
        }
    } catch (e: Exception) {
        return
    }

    try {

        // Draft content gets only the snackbar, and every other content source opens the screen.
        if (contentSource !is ContentSource.Draft) {
            // themeColorHex is the active theme colour's red, green and blue channels as an RGB hex
            // string.
            navigator.push(
                EventNotificationScreen(
                    EventLookupData(
                        festivalDay.account.accountName,
                        festivalDay.account.accountId,
                        festivalDay.yearData.eventId,
                        festivalDay.zoneId.id,
                        true,
                        festivalDay.account.isCommunityEvent
                    ),
                    themeColorHex = RGB(
                        festivalDay.activeThemeColor.red,
                        festivalDay.activeThemeColor.green,
                        festivalDay.activeThemeColor.blue
                    ).toHex(),
                )
            )
        } else {
            // Failures from pushing the screen or showing the snackbar are swallowed.
            scaffoldState.snackbarHostState.showSnackbar("Unavailable In Draft Preview Mode")
        }
    } catch (e: Exception) {
        return
    }
}
