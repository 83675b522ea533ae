/*
 * Closes the drawer if it is open, then always continues: in preview mode it shows a snackbar,
 * otherwise it pushes the search screen.
 */
package ui.screens.drawer

import androidx.compose.material.ScaffoldState
import cafe.adriel.voyager.navigator.Navigator
import ui.screens.searchevents.SearchEventScreen

suspend fun closeDrawerAndOpenSearchEvent(
    scaffoldState: ScaffoldState,
    isPreview: Boolean,
    navigator: Navigator,
) {
    val drawerState = scaffoldState.drawerState

    // close the drawer if it is opened
    if (drawerState.isOpen)
        drawerState.close()

    // Any exception from the snackbar or the push is caught here and not rethrown.
    try {
        if (isPreview) {
            scaffoldState.snackbarHostState.showSnackbar("Unavailable In Preview Mode")
        } else {
            navigator.push(SearchEventScreen())
        }
    } catch (e: Exception) {}
}
