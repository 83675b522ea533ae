/*
 * Builds a modifier that takes keyboard focus when it first enters composition and sees key events
 * before its children do. An Escape key-down calls onBack and consumes the event. Other keys reach
 * KeyboardListener only on the desktop platform, and they are consumed only when the listener
 * returns true.
 */
package com.evdevio

import androidx.compose.foundation.focusable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import di.KeyboardListener
import di.OSPlatform
import org.koin.compose.koinInject
import ui.screens.FestivalDay

/** Takes the keyboard focus: Escape calls onBack, and on desktop the zoom keys go to the KeyboardListener. */
@Composable
fun getHardwareKeyboardModifier(festivalDay: FestivalDay, onBack: () -> Unit): Modifier {
    val keyboardListener = koinInject<KeyboardListener>()
    val focusRequester = remember { FocusRequester() }
    // Keyed on the remembered requester, so focus is requested once when the modifier enters
    // composition, not on every recomposition.
    LaunchedEffect(focusRequester) { focusRequester.requestFocus() }
    return Modifier.onPreviewKeyEvent {
        if (it.key == Key.Escape && it.type == KeyEventType.KeyDown) {
            onBack()
            true
        } else {
            // The && short-circuits, so off desktop the listener is never called and the event
            // passes on.
            festivalDay.platform is OSPlatform.Desktop && keyboardListener.onKeyEvent(it)
        }
    }.focusRequester(focusRequester).focusable()
}
