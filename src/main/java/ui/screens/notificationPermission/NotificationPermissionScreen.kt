/*
 * Fills the notification-permission page on desktop, where nothing needs requesting. It shows one
 * explanatory sentence inside the standard page scaffold, under the notifications drawer title.
 */
package ui.screens.notificationPermission

import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import cafe.adriel.voyager.core.screen.Screen
import models.customColorsPalette
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.drawer_enable_notifications_title
import org.jetbrains.compose.resources.stringResource
import ui.screens.settings.PageScaffold
import ui.theme.defaultMargin

/** Where phones grant the app the notification permission; desktop asks for none. */
class NotificationPermissionScreen : Screen {
    @Composable
    override fun Content() {
        // The scaffold padding comes first and the default margin is added on top, so the text is
        // inset from the scaffold content on every side.
        PageScaffold(stringResource(Res.string.drawer_enable_notifications_title)) { paddingValues ->
            Text(
                "Notification permission does not apply on desktop: the app may always notify you here.",
                modifier = Modifier.padding(paddingValues).padding(defaultMargin),
                color = MaterialTheme.customColorsPalette.primaryTextColor,
            )
        }
    }
}
