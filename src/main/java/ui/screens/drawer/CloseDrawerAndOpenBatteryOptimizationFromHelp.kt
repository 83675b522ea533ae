package ui.screens.drawer

import androidx.compose.material.ScaffoldState
import cafe.adriel.voyager.navigator.Navigator
import ui.screens.batteryoptimization.BatteryOptimizationScreen

/**
 * Same steps as closeDrawerAndOpenBatteryOptimization; the push waits for the drawer's close
 * animation to finish.
 */
suspend fun closeDrawerAndOpenBatteryOptimizationFromHelp(
    scaffoldState: ScaffoldState,
    navigator: Navigator
) {
    val drawerState = scaffoldState.drawerState

    // if drawer is not opened, return
    if (!drawerState.isOpen)
        return

    // close the drawer
    drawerState.close()
    // open battery optimization screen
    navigator.push(BatteryOptimizationScreen())
}
