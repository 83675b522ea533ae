// Stand-in for colormath's Jetpack Compose extension (colormath-ext-jetpack-compose), which has
// no JVM artifact: converts a colormath colour to a Compose Color through sRGB.
package com.github.ajalt.colormath.extensions.android.composecolor

import androidx.compose.ui.graphics.Color

fun com.github.ajalt.colormath.Color.toComposeColor(): Color {
    val rgb = toSRGB().clamp()
    return Color(rgb.r, rgb.g, rgb.b, rgb.alpha)
}
