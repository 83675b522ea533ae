package common

import androidx.compose.ui.graphics.Color
import ui.screens.FestivalDay

/**
 * The event's theme colour in light mode. Dark mode, or a theme colour that is Unspecified, gives
 * the default colour.
 */
fun getUiColor(uiColor: Color, defaultColor: Color, isDarkTheme: Boolean): Color =
    if (isDarkTheme || uiColor == Color.Unspecified) defaultColor else uiColor

/** The festival's active theme colour, with themeColor as the default. */
fun FestivalDay.getUiColor(themeColor: Color): Color = getUiColor(activeThemeColor, themeColor, isDarkMode)
