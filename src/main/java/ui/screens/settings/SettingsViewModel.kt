package ui.screens.settings

import cafe.adriel.voyager.core.model.ScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import com.russhwolf.settings.Settings
import common.TimeFormat
import common.analytics.AnalyticsLogger
import common.states.DarkModeState
import data.account.AccountRepositoryApi
import data.account.model.YearData
import data.alarms.AlarmRepositoryApi
import di.OSPlatform
import di.RingToneProvider
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

private const val TIME_FORMAT_KEY = "timeFormat"

/** The chosen time format; 12-hour until one is chosen. */
fun Settings.getTimeFormat(): TimeFormat =
    TimeFormat.entries.firstOrNull { it.name == getStringOrNull(TIME_FORMAT_KEY) } ?: TimeFormat.Twelve

data class SettingsUiState(
    val darkModeState: DarkModeState,
    val timeFormat: TimeFormat,
    /** Alarms set for the event's performances. */
    val alarmCount: Int,
)

/** The app's settings, with the alarms of the event the settings were opened from. */
class SettingsViewModel(
    private val yearData: YearData,
    private val settings: Settings,
    private val alarmRepositoryApi: AlarmRepositoryApi,
    accountRepositoryApi: AccountRepositoryApi,
    private val ringToneProvider: RingToneProvider?,
    platform: OSPlatform,
    logger: AnalyticsLogger,
    darkModeState: DarkModeState,
) : ScreenModel {
    private val darkMode = MutableStateFlow(darkModeState)
    private val timeFormat = MutableStateFlow(settings.getTimeFormat())

    val settingsUiState: StateFlow<SettingsUiState> =
        combine(darkMode, timeFormat, alarmRepositoryApi.observeAlarms(yearData.eventId)) { dark, format, alarms ->
            SettingsUiState(dark, format, alarms.size)
        }.stateIn(screenModelScope, SharingStarted.Eagerly, SettingsUiState(darkModeState, timeFormat.value, 0))

    val appVersion: Int = platform.appVersion

    val isRingToneAvailable: Boolean = ringToneProvider != null

    /** The screen applies the mode through DarkModeChanger, which stores it. */
    fun darkModeChanged(darkModeState: DarkModeState) {
        darkMode.value = darkModeState
    }

    fun timeFormatChanged(format: TimeFormat) {
        settings.putString(TIME_FORMAT_KEY, format.name)
        timeFormat.value = format
    }

    fun removeAllAlarms() {
        screenModelScope.launch { alarmRepositoryApi.removeAllAlarms(yearData.eventId) }
    }

    fun playRingTone() {
        ringToneProvider?.playRingTone()
    }
}
