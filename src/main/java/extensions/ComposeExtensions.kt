/*
 * Compose helpers: maxScale caps how far the user's font scale enlarges a text size, and pxToDp
 * converts pixels through the current density. The two modifiers watch gestures in the Initial
 * pass without consuming anything, so child handlers still see every event. onTouchHeld repeats a
 * callback while a press lasts, and keyboardDismissOnFastSwipeDown hides the keyboard after a fast
 * downward swipe.
 */
package extensions

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.util.VelocityTracker
import androidx.compose.ui.input.pointer.util.addPointerInputChange
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Gap between repeats: a press held 350 ms fires at 0, 100, 200 and 300 ms, which is four calls.
 */
private const val HELD_REPEAT_MILLIS = 100L

/** A downward swipe faster than this (px per second) counts as fast. */
private const val FAST_SWIPE_VELOCITY = 3000f

/** Keeps the text from growing beyond maxScale times its size, whatever the user's font scale. */
@Composable
fun TextUnit.maxScale(maxScale: Float): TextUnit {
    val fontScale = LocalDensity.current.fontScale
    // With fontScale 2 and maxScale 1.5, 16.sp becomes 16 × 0.75 = 12.sp, and the density then
    // shows it at 24, which is 1.5 times the base.
    return if (fontScale > maxScale) this * (maxScale / fontScale) else this
}

@Composable
fun Double.pxToDp(): Dp = with(LocalDensity.current) { toFloat().toDp() }

/** Calls onEvent when pressed and again every HELD_REPEAT_MILLIS until released. */
fun Modifier.onTouchHeld(onEvent: () -> Unit): Modifier = composed {
    // pointerInput(Unit) never restarts, so the newest onEvent is read through this state instead
    // of the captured one.
    val currentOnEvent by rememberUpdatedState(onEvent)
    pointerInput(Unit) {
        coroutineScope {
            awaitEachGesture {
                awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
                val repeating = launch {
                    while (true) {
                        currentOnEvent()
                        delay(HELD_REPEAT_MILLIS)
                    }
                }
                waitForUpOrCancellation(PointerEventPass.Initial)
                // Runs both on release and on cancellation (a null result), so the repeating job
                // never outlives the gesture.
                repeating.cancel()
            }
        }
    }
}

/** Hides the keyboard when a gesture ends in a fast downward swipe. Events are only observed. */
fun Modifier.keyboardDismissOnFastSwipeDown(keyboardController: SoftwareKeyboardController?): Modifier =
    pointerInput(keyboardController) {
        awaitEachGesture {
            val down = awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
            val tracker = VelocityTracker().apply { addPointerInputChange(down) }
            do {
                // Only the pointer that went down first is followed; the loop ends once it lifts
                // or is missing from an event.
                val change = awaitPointerEvent(PointerEventPass.Initial).changes.firstOrNull { it.id == down.id }
                change?.let { tracker.addPointerInputChange(it) }
            } while (change?.pressed == true)
            // Positive y points down in Compose, so upward swipes, however fast, leave the
            // keyboard open.
            if (tracker.calculateVelocity().y > FAST_SWIPE_VELOCITY) keyboardController?.hide()
        }
    }
