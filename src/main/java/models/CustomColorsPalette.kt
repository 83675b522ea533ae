package models

import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.graphics.Color

/**
 * The app's own colours. AppTheme builds the light and dark palettes from the constructor names;
 * the screens read the role names below, each mapped to the constructed colour of the same role.
 * Unset colours stay Unspecified, so Material falls back to its own defaults.
 */
@Immutable
data class CustomColorsPalette(
    val backgroundTertiary: Color = Color.Unspecified,
    val textSecondary: Color = Color.Unspecified,
    val categoryTextPrimary: Color = Color.Unspecified,
    val categoryTextSecondary: Color = Color.Unspecified,
    val backgroundSecondary: Color = Color.Unspecified,
    val gray: Color = Color.Unspecified,
    val primaryVariant: Color = Color.Unspecified,
    val colorPrimary700: Color = Color.Unspecified,
    val colorPrimary500: Color = Color.Unspecified,
    val backgroundPrimary: Color = Color.Unspecified,
    val backgroundElevated: Color = Color.Unspecified,
    val switchTrackChecked: Color = Color.Unspecified,
    val textInputBackground: Color = Color.Unspecified,
    val textInputText: Color = Color.Unspecified,
    val textInputTextSecondary: Color = Color.Unspecified,
    val textInputDescText: Color = Color.Unspecified,
    val lightWhite: Color = Color.Unspecified,
    val textColorSecondary: Color = Color.Unspecified,
    val red: Color = Color.Unspecified,
    val backgroundTertiarySecondary: Color = Color.Unspecified,
    val background: Color = Color.Unspecified,
    val redBtnBackground: Color = Color.Unspecified,
    val redBtnBackgroundSecondary: Color = Color.Unspecified,
    val brandBlue: Color = Color.Unspecified,
    val orange: Color = Color.Unspecified,
    val textPrimary: Color = Color.Unspecified,
) {
    val toolbarBackground get() = backgroundTertiary
    val pagerBackgroundColor get() = backgroundPrimary
    val artistBackgroundColor get() = colorPrimary700
    val dialogBackground get() = backgroundElevated
    val festivalDayDropDownColor get() = background
    val buttonColorOne get() = backgroundSecondary

    // Text and icons. The comment's "navbar icon" colour is white in the light palette, which
    // does not read on the light toolbar, so toolbar content uses the primary text colour.
    val primaryTextColor get() = categoryTextPrimary
    val secondaryTextColor get() = categoryTextSecondary
    val toolbarIconColors get() = categoryTextPrimary
    val drawerHeaderColor get() = categoryTextPrimary
    val textOnThemeColor get() = categoryTextPrimary
    val genreTextColor get() = categoryTextSecondary
    val settingsDividerColor get() = categoryTextSecondary
    val conflictColor get() = orange
    val linkBlue get() = backgroundTertiarySecondary
    val urlColor get() = textPrimary
}

/** The same palette as [customColorsPalette], read through a function call. */
@Composable
@ReadOnlyComposable
fun MaterialTheme.getCustomColorsPalette(): CustomColorsPalette = customColorsPalette
