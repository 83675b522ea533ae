/*
 * Gives desktop a Battery Optimization page whose only content is a text explaining that the
 * setting does not apply there.
 */
package ui.screens.batteryoptimization

import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import cafe.adriel.voyager.core.screen.Screen
import models.customColorsPalette
import ui.screens.settings.PageScaffold
import ui.theme.defaultMargin

/** Where phones turn off battery optimization for the app's alarms; desktop has none. */
class BatteryOptimizationScreen : Screen {
    @Composable
    override fun Content() {
        // The scaffold's padding is applied first, so the text starts inside it, and defaultMargin
        // adds a further inset on top.
        PageScaffold("Battery Optimization") { paddingValues ->
            Text(
                "Battery optimization does not apply on desktop: the app is never stopped in the background here.",
                modifier = Modifier.padding(paddingValues).padding(defaultMargin),
                color = MaterialTheme.customColorsPalette.primaryTextColor,
            )
        }
    }
}
