package ui.screens.drawer

import androidx.compose.material.ScaffoldState
import cafe.adriel.voyager.navigator.Navigator
import ui.screens.settings.SettingsScreen

/**
 * Only an open drawer triggers navigation; the push waits until close() has finished animating.
 */
suspend fun closeDrawerAndOpenSettings(
    scaffoldState: ScaffoldState,
    navigator: Navigator
) {
    val drawerState = scaffoldState.drawerState

    // if drawer is not opened, return
    if (!drawerState.isOpen)
        return

    // close the drawer
    drawerState.close()
    // open setting screen
    navigator.push(SettingsScreen())
}
