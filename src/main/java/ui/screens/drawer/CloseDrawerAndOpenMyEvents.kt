/*
 * Closes the open drawer, then shows a preview-mode snackbar or pushes the events screen; a closed
 * drawer makes it a no-op.
 */
package ui.screens.drawer

import androidx.compose.material.ScaffoldState
import cafe.adriel.voyager.navigator.Navigator
import ui.screens.myevents.MyEventScreen

suspend fun closeDrawerAndOpenMyEvents(
    scaffoldState: ScaffoldState,
    isPreview: Boolean,
    navigator: Navigator,
) {
    val drawerState = scaffoldState.drawerState

    // if drawer is not opened, return
    if (!drawerState.isOpen)
        return

    // close the drawer
    drawerState.close()

    // Runs only after the suspending close has finished its animation.
    if (isPreview) {
        scaffoldState.snackbarHostState.showSnackbar("Unavailable In Preview Mode")
    } else {
        navigator.push(MyEventScreen())
    }
}
