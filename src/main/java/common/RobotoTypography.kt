package common

import androidx.compose.material.Typography
import androidx.compose.ui.text.font.FontFamily

/** The app's typography. Roboto is not bundled on desktop, so the system sans-serif stands in. */
fun RobotoTypography(): Typography = Typography(defaultFontFamily = FontFamily.SansSerif)
