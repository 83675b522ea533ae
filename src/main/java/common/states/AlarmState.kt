package common.states

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Alarm
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

sealed class AlarmState(val icon: ImageVector, val contentDescription: String?) {
    data object AlarmSet : AlarmState(Icons.Filled.Alarm, "Alarm Set")

    /** Drawn as an empty icon with no description, so rows without an alarm show nothing. */
    data object NoAlarm : AlarmState(ImageVector.Builder(defaultWidth = 24.dp, defaultHeight = 24.dp, viewportWidth = 24f, viewportHeight = 24f).build(), null)
}
