/*
 * Closes the navigation drawer if it is open, then pushes an FAQ screen built from the selected
 * festival day's year FAQ list.
 */
package ui.screens.drawer

import androidx.compose.material.ScaffoldState

import cafe.adriel.voyager.navigator.Navigator

import ui.screens.FestivalDay
import ui.screens.faqscreen.FaqScreen

suspend fun faqButtonAction(
    scaffoldState: ScaffoldState,
    navigator: Navigator,
    festivalDay: FestivalDay,
) {
    if (scaffoldState.drawerState.isOpen) {
        scaffoldState.drawerState.close()
    }
    navigator.push(FaqScreen(festivalDay.yearData.faqList))
}
