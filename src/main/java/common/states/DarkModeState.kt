package common.states

import com.russhwolf.settings.Settings

/** The app's colour scheme setting: follow the system, or always light or always dark. */
sealed class DarkModeState(val settingsValue: String) {
    data object System : DarkModeState("system")
    data object Light : DarkModeState("light")
    data object Dark : DarkModeState("dark")

    /** Whether the app is drawn dark, given whether the system is. */
    fun isDarkMode(isSystemDarkMode: Boolean): Boolean = when (this) {
        System -> isSystemDarkMode
        Light -> false
        Dark -> true
    }

    companion object {
        const val SETTINGS_KEY = "darkModeState"

        // Lazy: an object touched before this companion would still be null while the list is built.
        val entries: List<DarkModeState> by lazy { listOf(System, Light, Dark) }

        /** The stored setting; System until one is chosen. */
        fun fromSettings(settings: Settings): DarkModeState =
            entries.firstOrNull { it.settingsValue == settings.getStringOrNull(SETTINGS_KEY) } ?: System
    }
}
