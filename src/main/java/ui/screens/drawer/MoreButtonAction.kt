/*
 * Closes the drawer if it is open, then pushes the more-list screen and hands it the whole content
 * source.
 */
package ui.screens.drawer

import androidx.compose.material.ScaffoldState

import cafe.adriel.voyager.navigator.Navigator
import di.ContentSource

import ui.screens.morescreen.MoreListScreen

suspend fun moreButtonAction(
    scaffoldState: ScaffoldState,
    navigator: Navigator,
    contentSource: ContentSource,
) {
    if (scaffoldState.drawerState.isOpen) {
        scaffoldState.drawerState.close()
    }
    navigator.push(MoreListScreen(contentSource))
}
