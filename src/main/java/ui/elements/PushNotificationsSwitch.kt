/*
 * Shows a labelled switch bound to a caller-owned MutableState. Turning the switch on is refused
 * while canEnableCheckbox is Disabled, and a snackbar explains why; turning it off is always
 * accepted.
 */
package ui.elements

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.MaterialTheme
import androidx.compose.material.ScaffoldState
import androidx.compose.material.Switch
import androidx.compose.material.SwitchDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.sp
import common.states.EnabledState
import kotlinx.coroutines.launch
import models.customColorsPalette

/**
 * The switch that subscribes the attendee to an event's notifications. It can only be turned on
 * while the app may post notifications; otherwise a snackbar says so. In editing mode it only shows.
 */
@Composable
fun PushNotificationsSwitch(
    isInEditingMode: Boolean,
    canEnableCheckbox: EnabledState,
    isNotificationCheckboxChecked: MutableState<Boolean>,
    scaffoldState: ScaffoldState,
    isShown: Boolean,
) {
    // When hidden, nothing is composed at all, not even the row.
    if (!isShown) return
    // A scope is needed because showSnackbar suspends and onCheckedChange is a plain callback.
    val scope = rememberCoroutineScope()
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(
            "Get notifications from this event",
            modifier = Modifier.weight(1f),
            color = MaterialTheme.customColorsPalette.primaryTextColor,
            fontSize = 16.sp,
        )
        // In editing mode the switch is drawn disabled, showing its current value without
        // accepting taps.
        Switch(
            checked = isNotificationCheckboxChecked.value,
            enabled = !isInEditingMode,
            colors = SwitchDefaults.colors(checkedTrackColor = MaterialTheme.customColorsPalette.switchTrackChecked),
            onCheckedChange = { checked ->
                if (checked && canEnableCheckbox is EnabledState.Disabled) {
                    // Only an attempt to switch on is blocked; the state is left untouched, so the
                    // switch stays off.
                    scope.launch {
                        // The snackbar coroutine suspends until the message goes away; launching
                        // it keeps the click handler from waiting.
                        scaffoldState.snackbarHostState.showSnackbar("Notifications are turned off for this app in the system settings")
                    }
                } else {
                    // The switch reflects the new value only through this caller-owned state.
                    isNotificationCheckboxChecked.value = checked
                }
            },
        )
    }
}
