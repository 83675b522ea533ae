/*
 * Shows the event's notification setting: a labelled switch and an explanation below it. The
 * switch is bound to the view model's isEnabledFlow, and a tap only calls setEnabled. So the
 * switch moves only after the subscribed topics change. If the subscription fails, the switch
 * stays where it was.
 */
package ui.screens.eventnotificationsettingsscreen

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Switch
import androidx.compose.material.SwitchDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import models.customColorsPalette
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.drawer_notification_setting_button_text
import myapplication.shared.generated.resources.event_notification_settings_message
import myapplication.shared.generated.resources.event_notification_settings_switch
import org.jetbrains.compose.resources.stringResource
import org.koin.compose.koinInject
import org.koin.core.parameter.parametersOf
import ui.screens.messageguests.EventLookupData
import ui.screens.messageguests.MessagesTopBar
import ui.theme.defaultMargin

/** The event's notification settings: one switch for its guest messages. */
class EventNotificationSettingsScreen(val eventLookupData: EventLookupData) : Screen {
    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        val viewModel = koinInject<EventNotificationSettingsViewModel> { parametersOf(eventLookupData) }
        // The switch shows off until the topics flow first emits.
        val isEnabled by viewModel.isEnabledFlow.collectAsStateWithLifecycle(false)
        val textColor = MaterialTheme.customColorsPalette.primaryTextColor
        Scaffold(
            backgroundColor = MaterialTheme.customColorsPalette.pagerBackgroundColor,
            topBar = { MessagesTopBar(stringResource(Res.string.drawer_notification_setting_button_text), { navigator.pop() }) },
        ) { paddingValues ->
            Column(Modifier.padding(paddingValues).padding(defaultMargin)) {
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        stringResource(Res.string.event_notification_settings_switch, eventLookupData.accountName),
                        Modifier.weight(1f),
                        color = textColor,
                    )
                    Switch(
                        checked = isEnabled,
                        onCheckedChange = viewModel::setEnabled,
                        colors = SwitchDefaults.colors(checkedTrackColor = MaterialTheme.customColorsPalette.switchTrackChecked),
                    )
                }
                // The explanation sits under the row, in the secondary text colour.
                Text(stringResource(Res.string.event_notification_settings_message), color = MaterialTheme.customColorsPalette.secondaryTextColor)
            }
        }
    }
}
