/*
 * Holds the settings page state: choices read from Settings when the view model is created, kept
 * in a MutableStateFlow and combined with the event's live alarm list, so alarmCount follows the
 * repository. Each change method writes to Settings first and then updates the flow; dark mode is
 * only updated in the flow. The display-switch keys are HomeViewModel's constants and the
 * lead-time key is AlarmRepository's constant.
 */
package ui.screens.settings

import cafe.adriel.voyager.core.model.ScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import com.russhwolf.settings.Settings
import common.TimeFormat
import common.analytics.AnalyticsLogger
import common.states.DarkModeState
import data.account.AccountRepositoryApi
import data.account.model.YearData
import data.alarms.AlarmRepository
import data.alarms.AlarmRepositoryApi
import di.OSPlatform
import di.RingToneProvider
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import ui.screens.home.HomeViewModel

/**
 * The format is stored as the enum's name; getTimeFormat maps an absent or unrecognised name to
 * Twelve.
 */
private const val TIME_FORMAT_KEY = "timeFormat"

/** The chosen time format; 12-hour until one is chosen. */
fun Settings.getTimeFormat(): TimeFormat =
    TimeFormat.entries.firstOrNull { it.name == getStringOrNull(TIME_FORMAT_KEY) } ?: TimeFormat.Twelve

/** The choices of how long before a performance its alarm rings. */
val alarmMinutesBeforeChoices = listOf(5, 10, 15, 30)

/** The on/off settings of how the event home shows the schedule. */
enum class DisplaySwitch(val key: String, val title: String, val default: Boolean) {
    // Each switch pairs a HomeViewModel key with its label and its value when nothing is stored.
    ShowGridTimes(HomeViewModel.SHOW_GRID_TIMES_KEY, "Show times in the grid", true),
    DontShowEmptyProfiles(HomeViewModel.DONT_SHOW_EMPTY_PROFILES_KEY, "Don't open artists without a profile", false),
    ShowFavoriteRanks(HomeViewModel.SHOW_FAVORITE_RANKS_KEY, "Rank favourites", false),
}

data class SettingsUiState(
    val darkModeState: DarkModeState,
    val timeFormat: TimeFormat,
    val displaySwitches: Map<DisplaySwitch, Boolean>,
    val alarmMinutesBefore: Int,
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
    /**
     * Starts with alarmCount 0, which the combined flow replaces with the repository's count. The
     * lead time defaults to 15 minutes when nothing is stored.
     */
    private val stored = MutableStateFlow(
        SettingsUiState(
            darkModeState,
            settings.getTimeFormat(),
            DisplaySwitch.entries.associateWith { settings.getBoolean(it.key, it.default) },
            settings.getInt(AlarmRepository.ALARM_MINUTES_BEFORE_KEY, 15),
            0,
        )
    )

    /**
     * Eagerly starts collecting at once in screenModelScope. Until both flows have emitted, the
     * stored state with alarmCount 0 is shown. After that, any change to the stored choices or to
     * the alarm list emits a new state.
     */
    val settingsUiState: StateFlow<SettingsUiState> =
        combine(stored, alarmRepositoryApi.observeAlarms(yearData.eventId)) { state, alarms ->
            state.copy(alarmCount = alarms.size)
        }.stateIn(screenModelScope, SharingStarted.Eagerly, stored.value)

    val appVersion: Int = platform.appVersion

    /**
     * A null provider hides the play button on the screen.
     */
    val isRingToneAvailable: Boolean = ringToneProvider != null

    /** The screen applies the mode through DarkModeChanger, which stores it. */
    fun darkModeChanged(darkModeState: DarkModeState) {
        stored.update { it.copy(darkModeState = darkModeState) }
    }

    fun timeFormatChanged(format: TimeFormat) {
        settings.putString(TIME_FORMAT_KEY, format.name)
        stored.update { it.copy(timeFormat = format) }
    }

    fun displaySwitchChanged(displaySwitch: DisplaySwitch, isOn: Boolean) {
        settings.putBoolean(displaySwitch.key, isOn)
        // Adding the pair replaces that switch's value and keeps every other entry, so the map
        // always covers every switch.
        stored.update { it.copy(displaySwitches = it.displaySwitches + (displaySwitch to isOn)) }
    }

    /** Applies to alarms set from now on. */
    fun alarmMinutesBeforeChanged(minutes: Int) {
        // The new lead time is stored under AlarmRepository's key.
        settings.putInt(AlarmRepository.ALARM_MINUTES_BEFORE_KEY, minutes)
        stored.update { it.copy(alarmMinutesBefore = minutes) }
    }

    fun removeAllAlarms() {
        // Removal is a suspend call, so it is launched in screenModelScope. alarmCount then falls
        // through observeAlarms rather than being set here.
        screenModelScope.launch { alarmRepositoryApi.removeAllAlarms(yearData.eventId) }
    }

    fun playRingTone() {
        ringToneProvider?.playRingTone()
    }
}
