/*
 * Closes the drawer if it is open, records the store button click with the analytics logger, then
 * passes the account's store URL to browseUrl.
 */
package ui.screens.drawer

import androidx.compose.material.ScaffoldState

import common.analytics.AnalyticsLogger

import di.browseUrl

import ui.screens.FestivalDay

suspend fun storeButtonAction(
    scaffoldState: ScaffoldState,
    analyticsLogger: AnalyticsLogger,
    festivalDay: FestivalDay,
) {
    if (scaffoldState.drawerState.isOpen) {
        scaffoldState.drawerState.close()
    }
    analyticsLogger.logStoreButtonClicked()
    browseUrl(festivalDay.account.storeUrl)
}
