/*
 * Shows a full-screen loading state: a spinner above a text whose opacity pulses, and nothing at
 * all when isLoading is false.
 */
package ui.screens.initialLoading

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.sp
import models.customColorsPalette
import ui.elements.SpacerHeight
import ui.theme.defaultMargin

/** A centred spinner over a pulsing text, shown while isLoading. */
@Composable
fun AnimatedShambaLoading(isLoading: Boolean, text: String) {
    // Returning before the transition is set up means no infinite animation is created or kept
    // running while the indicator is hidden.
    if (!isLoading) return
    // Alpha goes from 0.3 to 1 over 800 ms and back again (Reverse), so one full fade cycle takes
    // 1.6 s and the text never fades out completely.
    val pulse by rememberInfiniteTransition().animateFloat(
        initialValue = 0.3f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(800), RepeatMode.Reverse),
    )
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        CircularProgressIndicator(color = MaterialTheme.customColorsPalette.primaryTextColor)
        SpacerHeight(defaultMargin)
        // Only the text gets the pulsing alpha; the spinner above stays fully opaque.
        Text(text, modifier = Modifier.alpha(pulse), color = MaterialTheme.customColorsPalette.primaryTextColor, fontSize = 18.sp)
    }
}
