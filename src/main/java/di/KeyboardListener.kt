package di

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.isMetaPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import ui.screens.grid.GridZoom

/** The desktop's zoom keys (Ctrl or Cmd with + or -), handed to the grid that is showing. */
class KeyboardListener {
    private val _zoomEvents = MutableSharedFlow<GridZoom>(extraBufferCapacity = 8)
    val zoomEvents: SharedFlow<GridZoom> = _zoomEvents

    /** Returns whether the key was a zoom key. */
    fun onKeyEvent(event: KeyEvent): Boolean {
        if (event.type != KeyEventType.KeyDown || !(event.isCtrlPressed || event.isMetaPressed)) return false
        val zoom = when (event.key) {
            Key.Plus, Key.Equals, Key.NumPadAdd -> GridZoom.ZoomIn
            Key.Minus, Key.NumPadSubtract -> GridZoom.ZoomOut
            else -> return false
        }
        return _zoomEvents.tryEmit(zoom)
    }
}

fun createDesktopKeyboardListener(): KeyboardListener = KeyboardListener()
