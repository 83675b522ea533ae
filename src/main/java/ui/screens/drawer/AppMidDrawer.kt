/*
 * Builds the middle part of a navigation drawer inside a column: a search button at the top, then
 * a vertically centred block of items for my events, notification status, battery optimization
 * status and settings. AppMidDrawer remembers one coroutine scope and passes it to every item, and
 * each click launches a suspend helper in that scope to close the drawer and open a destination.
 * Which notification and battery items appear depends on the platform and on the two MutableState
 * flags. Both flags are read during composition, so changing either one recomposes the drawer.
 * isPreview is only forwarded to the search and my-events helpers.
 */
package ui.screens.drawer

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.ScaffoldState
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Help
import androidx.compose.material.icons.filled.CalendarToday
import androidx.compose.material.icons.filled.NotificationImportant
import androidx.compose.material.icons.filled.NotificationsOff
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Warning
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cafe.adriel.voyager.navigator.Navigator
import di.OSPlatform
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import models.customColorsPalette
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.battery_optimization_drawer_help
import myapplication.shared.generated.resources.battery_optimization_drawer_warning
import myapplication.shared.generated.resources.drawer_enable_notifications_title
import myapplication.shared.generated.resources.drawer_settings_text
import org.jetbrains.compose.resources.stringResource
import ui.screens.FestivalDay
import ui.theme.defaultMargin

@Composable
fun ColumnScope.AppMidDrawer(
    isPreview: Boolean,
    festivalDay: FestivalDay,
    scaffoldState: ScaffoldState,
    navigator: Navigator,
    isNotificationsEnabled: MutableState<Boolean>,
    isBatteryOptimized: MutableState<Boolean>
) {
    // Click lambdas are not suspend functions, so they need this scope to call the drawer helpers.
    // It stays the same across recompositions and is cancelled when AppMidDrawer leaves the
    // composition.
    val scope = rememberCoroutineScope()

    // Placed before the first weighted spacer, so it stays pinned at the top of the column while
    // the items below move with the free space.
    FindAnotherEventButton(isPreview, scaffoldState, navigator, scope)

    // Together with the matching spacer at the end, this splits the leftover column height equally
    // above and below the items, which centres them. Modifier.weight only exists in ColumnScope,
    // which is why AppMidDrawer is declared as a ColumnScope extension.
    Spacer(modifier = Modifier.weight(1f))

    MyEventsDrawerItem(isPreview, scaffoldState, navigator, scope)

    NotificationsDisabledDrawerItem(
        festivalDay,
        isNotificationsEnabled,
        scaffoldState,
        navigator,
        scope
    )

    BatteryOptimizedOrHelpDrawerItem(
        festivalDay,
        isNotificationsEnabled,
        isBatteryOptimized,
        scaffoldState,
        navigator,
        scope
    )

    SettingsDrawerItem(scaffoldState, navigator, scope)

    Spacer(modifier = Modifier.weight(1f))
}

@Composable
private fun FindAnotherEventButton(
    isPreview: Boolean,
    scaffoldState: ScaffoldState,
    navigator: Navigator,
    scope: CoroutineScope
) {
    // Enabled and disabled states use the same pager background colour, so the button looks the
    // same in either state.
    val searchButtonColor = ButtonDefaults.buttonColors(
        backgroundColor = MaterialTheme.customColorsPalette.pagerBackgroundColor,
        disabledBackgroundColor = MaterialTheme.customColorsPalette.pagerBackgroundColor
    )
    // Fixed at 48dp high, with horizontal padding only, so it lines up with the drawer margin.
    Button(
        onClick = {
            scope.launch { closeDrawerAndOpenSearchEvent(scaffoldState, isPreview, navigator) }
        },
        modifier = Modifier
            .padding(horizontal = defaultMargin, vertical = 0.dp)
            .height(48.dp),
        colors = searchButtonColor
    ) {
        FindAnotherEventLabel()
    }
}

@Composable
private fun MyEventsDrawerItem(
    isPreview: Boolean,
    scaffoldState: ScaffoldState,
    navigator: Navigator,
    scope: CoroutineScope
) {
    DrawerItem(
        Icons.Default.CalendarToday,
        "My Events"
    ) {
        scope.launch { closeDrawerAndOpenMyEvents(scaffoldState, isPreview, navigator) }
    }
}

@Composable
private fun NotificationsDisabledDrawerItem(
    festivalDay: FestivalDay,
    isNotificationsEnabled: MutableState<Boolean>,
    scaffoldState: ScaffoldState,
    navigator: Navigator,
    scope: CoroutineScope
) {
    // Desktop shows nothing here, and neither does any platform with notifications enabled. With
    // notifications off and no alarms, a plain item is shown. With notifications off and alarms
    // set, a warning block is shown instead. Both variants launch the same notification-permission
    // helper.
    if (festivalDay.platform !is OSPlatform.Desktop) {
        if (!isNotificationsEnabled.value && !festivalDay.hasAlarmsSet) {
            DrawerItem(
                Icons.Default.NotificationsOff,
                stringResource(Res.string.drawer_enable_notifications_title)
            ) {
                scope.launch { closeDrawerAndOpenNotificationPermission(scaffoldState, navigator) }
            }
        } else if (!isNotificationsEnabled.value && festivalDay.hasAlarmsSet) {

            // The 16dp padding wraps the clickable row and the note below it. Only the row reacts
            // to taps; the smaller warning text under it does not.
            Column(Modifier.padding(16.dp)) {
                Row(
                    Modifier
                        .fillMaxWidth()
                        .heightIn(min = 60.dp)
                        .clickable(onClick = {
                            scope.launch { closeDrawerAndOpenNotificationPermission(scaffoldState, navigator) }
                        }),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The icon is tinted with the conflict colour to stand out from the other
                    // drawer icons, and it has an empty content description.
                    Icon(
                        Icons.Filled.NotificationImportant,
                        "",
                        tint = MaterialTheme.customColorsPalette.conflictColor
                    )
                    // Limited to two lines so a long localized title cannot push the row much past
                    // its 60dp minimum height.
                    Text(
                        text = stringResource(Res.string.drawer_enable_notifications_title),
                        modifier = Modifier
                            .padding(start = 8.dp),
                        color = MaterialTheme.customColorsPalette.secondaryTextColor,
                        maxLines = 2
                    )
                }
                Text(
                    text = "Currently set alarms will not trigger!",
                    color = MaterialTheme.customColorsPalette.secondaryTextColor,
                    fontSize = 12.sp
                )
            }
        }
    }
}

@Composable
private fun BatteryOptimizedOrHelpDrawerItem(
    festivalDay: FestivalDay,
    isNotificationsEnabled: MutableState<Boolean>,
    isBatteryOptimized: MutableState<Boolean>,
    scaffoldState: ScaffoldState,
    navigator: Navigator,
    scope: CoroutineScope
) {
    // This item appears only on Android, and only while notifications are enabled. If the battery
    // flag is true, a centred warning row is shown. Otherwise a help item is shown, and it uses a
    // different helper to reach the battery optimization screen.
    if (festivalDay.platform is OSPlatform.Android && isNotificationsEnabled.value) {
        if (isBatteryOptimized.value) {
            // clickable comes before padding in the modifier chain, so the padded margin is part
            // of the touch target. defaultMinSize allows the row to grow past 60dp when the
            // warning text wraps.
            Row(
                Modifier
                    .fillMaxWidth()
                    .defaultMinSize(minHeight = 60.dp)
                    .clickable(onClick = {
                        scope.launch { closeDrawerAndOpenBatteryOptimization(scaffoldState, navigator) }
                    })
                    .padding(defaultMargin),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    Icons.Default.Warning,
                    "",
                    tint = MaterialTheme.customColorsPalette.secondaryTextColor
                )
                // Centred text alignment matches the row's centred arrangement, so wrapped lines
                // stay balanced under the warning icon.
                Text(
                    stringResource(Res.string.battery_optimization_drawer_warning),
                    modifier = Modifier
                        .padding(start = 8.dp),
                    color = MaterialTheme.customColorsPalette.secondaryTextColor,
                    textAlign = TextAlign.Center
                )
            }
        } else {
            DrawerItem(
                Icons.AutoMirrored.Filled.Help,
                stringResource(Res.string.battery_optimization_drawer_help)
            ) {
                scope.launch { closeDrawerAndOpenBatteryOptimizationFromHelp(scaffoldState, navigator) }
            }
        }
    }
}

@Composable
private fun SettingsDrawerItem(
    scaffoldState: ScaffoldState,
    navigator: Navigator,
    scope: CoroutineScope
) {
    // Shown on every platform regardless of either flag, so the settings entry is always the last
    // item before the bottom spacer.
    DrawerItem(
        Icons.Default.Settings,
        stringResource(Res.string.drawer_settings_text)
    ) {
        scope.launch { closeDrawerAndOpenSettings(scaffoldState, navigator) }
    }
}
