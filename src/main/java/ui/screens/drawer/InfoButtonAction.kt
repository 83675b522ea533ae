/*
 * Closes the drawer if it is open, then pushes the account info screen using the content source's
 * named value.
 */
package ui.screens.drawer

import androidx.compose.material.ScaffoldState

import cafe.adriel.voyager.navigator.Navigator

import di.ContentSource

import ui.screens.eventinfo.AccountInfoScreen

suspend fun infoButtonAction(
    scaffoldState: ScaffoldState,
    navigator: Navigator,
    contentSource: ContentSource,
) {
    // Any exception from either step ends the call silently.
    try {
        if (scaffoldState.drawerState.isOpen) {
            scaffoldState.drawerState.close()
        }
        navigator.push(AccountInfoScreen(contentSource.named))
    } catch (e: Exception) {
        return
    }
}
