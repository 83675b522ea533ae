package ui.screens.drawer

import androidx.compose.material.ScaffoldState
import cafe.adriel.voyager.navigator.Navigator
import ui.screens.batteryoptimization.BatteryOptimizationScreen

/**
 * Suspends until the drawer finishes closing, and only then pushes the screen.
 */
suspend fun closeDrawerAndOpenBatteryOptimization(
    scaffoldState: ScaffoldState,
    navigator: Navigator
) {
    val drawerState = scaffoldState.drawerState

    // if drawer is not opened, return
    if (!drawerState.isOpen)
        // A closed drawer means no push.
        return

    // close the drawer
    drawerState.close()
    // open battery optimization screen
    navigator.push(BatteryOptimizationScreen())
}
