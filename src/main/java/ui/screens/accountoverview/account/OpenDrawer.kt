/*
 * Suspends until the scaffold's navigation drawer has finished opening.
 */
package ui.screens.accountoverview.account

import androidx.compose.material.ScaffoldState

 suspend fun openDrawer( scaffoldState: ScaffoldState) {
     scaffoldState.drawerState.open()
}
