package models

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import com.github.ajalt.colormath.model.RGB
import com.github.ajalt.colormath.extensions.android.composecolor.toComposeColor
import common.RobotoTypography

/**
 * Shared by both palettes so the matching backgrounds stay the same shade.
 */
private val offWhiteBackground = RGB("#F5F5F5").toComposeColor()
private val darkSecondaryBackgroundGray = RGB("#141414").toComposeColor()

/**
 * Read outside AppTheme, this falls back to a default CustomColorsPalette(), not the light or dark
 * palette. A static local recomposes everything below its provider when the value changes, which
 * only happens when AppTheme switches themes.
 */
val LocalCustomColorsPalette: ProvidableCompositionLocal<CustomColorsPalette> = staticCompositionLocalOf {
    CustomColorsPalette()
}
val brandPurple = RGB("#9C27B0").toComposeColor()
val brandGreen = RGB("#46A100").toComposeColor()

/**
 * AppTheme selects this palette when darkTheme is false.
 */
val OnLightCustomColorsPalette = CustomColorsPalette(
    backgroundTertiary = offWhiteBackground, //topAppBar / navbar
    textSecondary = RGB("#636E72").toComposeColor(), // tickets
    categoryTextPrimary = RGB("#333333").toComposeColor(),
    categoryTextSecondary = RGB("#444444").toComposeColor(),
    backgroundSecondary = RGB("#555555").toComposeColor(),
    gray = RGB("#636E72").toComposeColor(), // ticketDivides && line under ticket title
    primaryVariant = Color.White, //examples text under textfield textfield bcks etc...

    colorPrimary700 = RGB("#F0F0F0").toComposeColor(), //onPrimary - redBtntext
    colorPrimary500 = Color.White, //Navbar icon text color
    backgroundPrimary = Color.White, //main background
    backgroundElevated = Color.White,//bottomsheet background onSurface
    switchTrackChecked = Color.White,//background color for inputs with filters / accordion accents
    textInputBackground = RGB("#AAa6a6a6").toComposeColor(),
    textInputText = Color.White,
    textInputTextSecondary = RGB("#FAFAFA").toComposeColor(), //input icon leading
    textInputDescText = Color.White,//bottomsheet textfield
    lightWhite = Color.White,//main background - same as backgroundPrimary
    textColorSecondary = RGB("#F5F5F5").toComposeColor(), //ticket text
    red = RGB("#ad1313").toComposeColor(), //todoitem - cross line
    backgroundTertiarySecondary = Color.Blue,
    background = Color.White, //bottomsheetbackground, card background etc.
    redBtnBackground = offWhiteBackground,
    redBtnBackgroundSecondary = offWhiteBackground,
    brandBlue = Color.White,
    orange = RGB("#de5c10").toComposeColor(),
    textPrimary = RGB("#0F82AF").toComposeColor(),
)
/**
 * AppTheme selects this palette when darkTheme is true.
 */
val OnDarkCustomColorsPalette = CustomColorsPalette(
    backgroundTertiary = darkSecondaryBackgroundGray, //topbar and navbar
    textSecondary = RGB("#333333").toComposeColor(), // recurring icon textfield && category icon
    categoryTextPrimary = RGB("999999").toComposeColor(),
    categoryTextSecondary = RGB("#7A7A7A").toComposeColor(),
    backgroundSecondary = RGB("#708080").toComposeColor(), //fab
    gray = RGB("#333333").toComposeColor(), // ticketDivides && line under ticket title
    colorPrimary700 = RGB("#1C1C1C").toComposeColor(), //onPrimary
    colorPrimary500 = RGB("#dbdbdb").toComposeColor(), //Navbar icon text color
    backgroundPrimary = RGB("#333333").toComposeColor(), //main background
    primaryVariant= RGB("#151515").toComposeColor(), //examples text under textfield textfield bcks etc...
    backgroundElevated = RGB("#333333").toComposeColor(), //bottom sheet
    switchTrackChecked = RGB("#1C1C1C").toComposeColor(), //background color for inputs with filters / accordion accents
    textInputBackground = RGB("#141414").toComposeColor(), //bottomsheet
    textInputText = RGB("#1C1C1C").toComposeColor(), //bottomsheet
    textInputTextSecondary = RGB("#0F0F10").toComposeColor(), //bottomsheet
    textInputDescText = RGB("#999999").toComposeColor(),//bottomsheet textfield
    lightWhite = RGB("#999999").toComposeColor(),//ticket text - other
    textColorSecondary = RGB("#333333").toComposeColor(), //ticket text
    red = RGB("#ad1313").toComposeColor(), //todoitem - cross line
    backgroundTertiarySecondary = RGB("#7594e6").toComposeColor(),
    background = RGB("#333333").toComposeColor(), //bottomsheetbackground, card background etc.
    redBtnBackground = RGB("#333333").toComposeColor(),
    redBtnBackgroundSecondary = darkSecondaryBackgroundGray,
    brandBlue = RGB("999999").toComposeColor(),
    orange = RGB("#de5c10").toComposeColor(),
    textPrimary = RGB("#0F82AF").toComposeColor()

    )



/**
 * Works through the MaterialTheme object, so call sites read it like the built-in theme values. It
 * returns whatever palette the nearest provider supplies.
 */
val MaterialTheme.customColorsPalette: CustomColorsPalette
    @Composable
    @ReadOnlyComposable
    get() = LocalCustomColorsPalette.current


@Composable
fun AppTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable() () -> Unit
) {
    // darkTheme follows the system setting unless the caller passes a value, so previews or tests
    // can force either palette.
    val customColorsPalette = if (darkTheme) OnDarkCustomColorsPalette else OnLightCustomColorsPalette

    // The provider wraps MaterialTheme so that content sees both the custom palette and the
    // Material typography.
    CompositionLocalProvider(
        LocalCustomColorsPalette provides customColorsPalette,
    ) {
        // Only the typography is replaced here. Material colors and shapes keep their defaults, so
        // screens should take app colors from customColorsPalette.
        MaterialTheme(
            typography = RobotoTypography(),
            content = content
        )
    }
}
