package di

import com.russhwolf.settings.Settings
import common.states.DarkModeState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** The chosen mode, shared by every changer: the window's theme follows it. */
private val darkModeStateFlow: MutableStateFlow<DarkModeState> by lazy {
    MutableStateFlow(DarkModeState.fromSettings(createSettings()))
}

/**
 * Stores the dark mode setting and applies it. On desktop applying it means handing it to the
 * window's AppTheme, which collects darkModeState.
 */
class DarkModeChanger(private val settings: Settings) {
    val darkModeState: StateFlow<DarkModeState> = darkModeStateFlow.asStateFlow()

    fun changeDarkMode(darkModeState: DarkModeState) {
        settings.putString(DarkModeState.SETTINGS_KEY, darkModeState.settingsValue)
        darkModeStateFlow.value = darkModeState
    }
}

fun createDarkModeChanger(): DarkModeChanger = DarkModeChanger(createSettings())
