/*
 * Builds the settings page for the event being shown: theme, time format, display switches, alarm
 * lead time, alarm removal, a ring-tone test and the app version. The view model is created
 * through Koin with the current dark mode and the festival day's year data. The page draws only
 * from that view model's SettingsUiState. Each control calls a view model method that stores the
 * choice and updates the state, so the selection shown follows the flow rather than local state.
 */
package ui.screens.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.RadioButton
import androidx.compose.material.Switch
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import cafe.adriel.voyager.core.model.rememberScreenModel
import cafe.adriel.voyager.core.screen.Screen
import common.TimeFormat
import common.getUiColor
import common.states.DarkModeState
import di.DarkModeChanger
import models.customColorsPalette
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.drawer_settings_text
import org.jetbrains.compose.resources.stringResource
import org.koin.compose.getKoin
import org.koin.compose.koinInject
import org.koin.core.parameter.parametersOf
import ui.screens.ThemedScreen
import ui.screens.home.LocalContentSource
import ui.theme.defaultMargin
import ui.theme.halfDefaultMargin

/** The app's settings, opened from the event home's drawer, for the event that home shows. */
class SettingsScreen : Screen {
    @Composable
    override fun Content() {
        // ThemedScreen supplies the festival day for the current content source; its second
        // argument is not used here.
        ThemedScreen(LocalContentSource.current) { festivalDay, _ ->
            val darkModeChanger = koinInject<DarkModeChanger>()
            val koin = getKoin()
            // rememberScreenModel creates the view model once for this screen, so the dark mode
            // and year data passed in are read only at that moment.
            val viewModel = rememberScreenModel {
                koin.get<SettingsViewModel> { parametersOf(darkModeChanger.darkModeState.value, festivalDay.yearData) }
            }
            // Recomposes whenever a stored choice changes or the event's alarm list changes.
            val uiState by viewModel.settingsUiState.collectAsState()
            val buttonColors = ButtonDefaults.buttonColors(backgroundColor = MaterialTheme.customColorsPalette.toolbarBackground)

            PageScaffold(
                stringResource(Res.string.drawer_settings_text),
                festivalDay.getUiColor(MaterialTheme.customColorsPalette.toolbarBackground),
            ) { paddingValues ->
                Column(Modifier.padding(paddingValues).verticalScroll(rememberScrollState())) {
                    SettingsHeader("Theme")
                    // The when gives a label to each DarkModeState, so adding a state won't
                    // compile until it has one.
                    DarkModeState.entries.forEach { darkModeState ->
                        SettingsChoice(
                            when (darkModeState) {
                                DarkModeState.System -> "Same as the system"
                                DarkModeState.Light -> "Light"
                                DarkModeState.Dark -> "Dark"
                            },
                            isSelected = uiState.darkModeState == darkModeState,
                        ) {
                            // The changer applies and stores the theme, and the view model call
                            // only moves the radio selection. Both are needed for the page to
                            // match the app.
                            darkModeChanger.changeDarkMode(darkModeState)
                            viewModel.darkModeChanged(darkModeState)
                        }
                    }
                    SettingsHeader("Time Format")
                    // Any format other than Twelve gets the 24-hour label.
                    TimeFormat.entries.forEach { timeFormat ->
                        SettingsChoice(
                            if (timeFormat == TimeFormat.Twelve) "12-hour (9:05 PM)" else "24-hour (21:05)",
                            isSelected = uiState.timeFormat == timeFormat,
                        ) { viewModel.timeFormatChanged(timeFormat) }
                    }
                    SettingsHeader("Display")
                    DisplaySwitch.entries.forEach { displaySwitch ->
                        val isOn = uiState.displaySwitches.getValue(displaySwitch)
                        // Tapping the row sends the flipped value, while the Switch sends the
                        // value it reports, so both paths store the same thing.
                        Row(
                            Modifier.fillMaxWidth().clickable { viewModel.displaySwitchChanged(displaySwitch, !isOn) }
                                .padding(horizontal = defaultMargin),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(displaySwitch.title, Modifier.weight(1f), color = MaterialTheme.customColorsPalette.primaryTextColor)
                            Switch(checked = isOn, onCheckedChange = { viewModel.displaySwitchChanged(displaySwitch, it) })
                        }
                    }
                    SettingsHeader("Alarms")
                    // There is one radio row per lead time. A stored value that isn't among the
                    // choices leaves none of them selected.
                    alarmMinutesBeforeChoices.forEach { minutes ->
                        SettingsChoice(
                            "Ring $minutes minutes before the performance",
                            isSelected = uiState.alarmMinutesBefore == minutes,
                        ) { viewModel.alarmMinutesBeforeChanged(minutes) }
                    }
                    // The count comes from the alarm repository's flow for this event, so it drops
                    // to zero after removal without the screen doing anything.
                    SettingsText("${uiState.alarmCount} alarms set for ${festivalDay.festivalName}")
                    // The button is disabled when the count is zero, so removal is only offered
                    // when there are alarms.
                    Button(
                        onClick = viewModel::removeAllAlarms,
                        modifier = Modifier.padding(horizontal = defaultMargin),
                        enabled = uiState.alarmCount > 0,
                        colors = buttonColors,
                    ) {
                        Text("Remove All Alarms", color = MaterialTheme.customColorsPalette.toolbarIconColors)
                    }
                    // The ring-tone section appears only when the view model was given a ring-tone
                    // provider.
                    if (viewModel.isRingToneAvailable) {
                        SettingsText("Alarm sound: the system beep")
                        Button(
                            onClick = viewModel::playRingTone,
                            modifier = Modifier.padding(horizontal = defaultMargin),
                            colors = buttonColors,
                        ) {
                            Text("Play", color = MaterialTheme.customColorsPalette.toolbarIconColors)
                        }
                    }
                    SettingsHeader("About")
                    // appVersion is an Int taken from the platform when the view model is created.
                    SettingsText("App version ${viewModel.appVersion}")
                }
            }
        }
    }
}

/**
 * Draws a section heading with space above it and a divider below.
 */
@Composable
private fun SettingsHeader(title: String) {
    Column(Modifier.padding(top = defaultMargin)) {
        Text(
            title,
            modifier = Modifier.padding(horizontal = defaultMargin, vertical = halfDefaultMargin),
            color = MaterialTheme.customColorsPalette.primaryTextColor,
            fontSize = 18.sp,
            fontWeight = FontWeight.SemiBold,
        )
        Divider(color = MaterialTheme.customColorsPalette.settingsDividerColor)
    }
}

/**
 * The row and its radio button share the same onClick, so tapping either one selects the choice.
 */
@Composable
private fun SettingsChoice(label: String, isSelected: Boolean, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = defaultMargin),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        RadioButton(selected = isSelected, onClick = onClick)
        Text(label, color = MaterialTheme.customColorsPalette.primaryTextColor)
    }
}

/**
 * Informational text in the secondary colour, padded on all sides.
 */
@Composable
private fun SettingsText(text: String) {
    Text(
        text,
        modifier = Modifier.padding(defaultMargin),
        color = MaterialTheme.customColorsPalette.secondaryTextColor,
    )
}
