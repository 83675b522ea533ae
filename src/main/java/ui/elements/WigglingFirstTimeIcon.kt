package ui.elements

import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.keyframes
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * An icon button that wiggles every couple of seconds until it has been clicked once
 * (hasBeenClicked), to draw a first-time user to it.
 */
@Composable
fun WigglingFirstTimeIcon(
    isEnabled: Boolean,
    icon: ImageVector,
    tint: Color,
    onClick: () -> Unit,
    hasBeenClicked: Boolean,
) {
    // The animation runs only while the icon still waits for its first click.
    val wiggle = if (isEnabled && !hasBeenClicked) {
        val angle = rememberInfiniteTransition().animateFloat(
            initialValue = 0f,
            targetValue = 0f,
            animationSpec = infiniteRepeatable(
                keyframes {
                    durationMillis = 2000
                    -15f at 100
                    15f at 200
                    -15f at 300
                    15f at 400
                    0f at 500
                }
            )
        )
        Modifier.graphicsLayer { rotationZ = angle.value }
    } else {
        Modifier
    }
    IconButton(onClick = onClick, enabled = isEnabled) {
        Icon(
            icon,
            contentDescription = null,
            modifier = wiggle,
            tint = tint
        )
    }
}
