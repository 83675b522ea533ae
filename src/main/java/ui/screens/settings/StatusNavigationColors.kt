package ui.screens.settings

import androidx.compose.foundation.background
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import common.getUiColor
import models.customColorsPalette
import ui.screens.FestivalDay

/**
 * Phones colour their status and navigation bars (with dark or light bar icons) behind the screen.
 * A desktop window has no such bars, so only the colour is applied, as the content's background.
 */
@Suppress("UNUSED_PARAMETER")
fun getStatusNavigationColorsModifier(isDarkIcons: Boolean, color: Color): Modifier = Modifier.background(color)

/** The bars take the festival's toolbar colour. */
@Composable
fun getStatusNavigationColorsModifier(festivalDay: FestivalDay): Modifier = getStatusNavigationColorsModifier(
    !festivalDay.isDarkMode,
    festivalDay.getUiColor(MaterialTheme.customColorsPalette.toolbarBackground)
)
