package ui.screens.drawer

import androidx.compose.material.ScaffoldState
import cafe.adriel.voyager.navigator.Navigator
import ui.screens.notificationPermission.NotificationPermissionScreen

/**
 * Pushes only after close() suspends through the drawer animation; a closed drawer means no
 * navigation.
 */
suspend fun closeDrawerAndOpenNotificationPermission(
    scaffoldState: ScaffoldState,
    navigator: Navigator
) {
    val drawerState = scaffoldState.drawerState

    // if drawer is not opened, return
    if (!drawerState.isOpen)
        return

    // close the drawer
    drawerState.close()
    // open notification permission screen
    navigator.push(NotificationPermissionScreen())
}
