/*
 * Closes the drawer if it is open, then opens a map screen for the year's map URL.
 */
package ui.screens.drawer

import androidx.compose.material.ScaffoldState

import cafe.adriel.voyager.navigator.Navigator

import ui.screens.FestivalDay
import ui.screens.mapscreen.MapScreen

suspend fun mapButtonAction(
    scaffoldState: ScaffoldState,
    festivalDay: FestivalDay,
    navigator: Navigator,

    ) {
    try {
        if (scaffoldState.drawerState.isOpen) {
            scaffoldState.drawerState.close()
        }
        // With a null map URL nothing is pushed, and exceptions are swallowed.
        festivalDay.yearData.mapUrl?.let {
            navigator.push(MapScreen(it))
        }
    } catch (e: Exception) {

    }
}
