/*
 * Changes dark mode, time format, one display switch and the alarm lead time. Then checks that a
 * new SettingsViewModel and the stored dark mode show the changes.
 */
package ui.screens.settings

import com.russhwolf.settings.Settings
import common.TimeFormat
import common.states.DarkModeState
import data.account.model.YearData
import di.DarkModeChanger
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.koin.core.component.get
import org.koin.core.parameter.parametersOf
import testing.AppTest

class SettingsViewModelTest : AppTest() {
    /**
     * Seeded with the current dark mode and blank year data.
     */
    private fun settingsViewModel() =
        get<SettingsViewModel> { parametersOf(get<DarkModeChanger>().darkModeState.value, YearData.createBlank()) }

    @Test
    fun `F8 dark mode, time format, display switches and alarm lead time are kept`() {
        settingsViewModel().run {
            get<DarkModeChanger>().changeDarkMode(DarkModeState.Dark)
            darkModeChanged(DarkModeState.Dark)
            timeFormatChanged(TimeFormat.TwentyFour)
            displaySwitchChanged(DisplaySwitch.ShowGridTimes, false)
            alarmMinutesBeforeChanged(30)
        }
        val reopened = settingsViewModel().settingsUiState.value
        val stored = DarkModeState.fromSettings(get<Settings>())
        // Puts the shared dark mode back to System after the stored value has been read.
        get<DarkModeChanger>().changeDarkMode(DarkModeState.System)
        assertEquals(DarkModeState.Dark, stored)
        // Every display switch reads false, and the lead time reads 30.
        assertEquals(SettingsUiState(DarkModeState.Dark, TimeFormat.TwentyFour, DisplaySwitch.entries.associateWith { false }, 30, 0), reopened)
    }
}
