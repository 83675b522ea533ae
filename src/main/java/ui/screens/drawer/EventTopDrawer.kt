/*
 * Builds the top part of an event drawer in Compose: a header with the event image, name and year
 * that can open a menu of published event years, followed by a wrapping grid of action buttons.
 * EventTopDrawer decides which buttons to show from the FestivalDay's account and year data.
 * getIconCount applies the same rules, so the grid can use two buttons per row when exactly four
 * are shown and three otherwise. Each button launches its action in the coroutine scope remembered
 * by EventTopDrawer and passes along the scaffold state and navigator. Picking a year from the
 * header menu is reported through onEventYearChanged.
 */
package ui.screens.drawer

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.ScaffoldState
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Help
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.ArrowDropUp
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Map
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.NotificationsActive
import androidx.compose.material.icons.filled.ShoppingBag
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.text.capitalize
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.intl.Locale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cafe.adriel.voyager.navigator.Navigator
import coil3.compose.AsyncImage
import coil3.compose.LocalPlatformContext
import coil3.request.ImageRequest
import coil3.request.crossfade
import common.TimeProvider
import common.analytics.AnalyticsLogger
import common.getUiColor
import data.account.model.EventReference
import di.ContentSource
import extensions.plus
import extensions.toMonthDayString
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.datetime.DateTimeUnit
import models.customColorsPalette
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.drawer_faq_button_text
import myapplication.shared.generated.resources.drawer_info_button_text
import myapplication.shared.generated.resources.drawer_map_button_text
import myapplication.shared.generated.resources.drawer_merchandise_text
import myapplication.shared.generated.resources.drawer_more_text
import myapplication.shared.generated.resources.drawer_notification_button_text
import myapplication.shared.generated.resources.drawer_notification_setting_button_text
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.stringResource
import org.koin.compose.koinInject
import ui.elements.MyIconPack
import ui.elements.myiconpack.notificationSetting
import ui.screens.FestivalDay
import ui.theme.defaultMargin
import ui.theme.halfDefaultMargin
import ui.theme.quarterDefaultMargin

/**
 * Draws the header and then the button grid on a background from festivalDay.getUiColor, which is
 * given the palette's toolbar color. The visibility conditions below must match getIconCount, or
 * the per-row choice will not match the buttons actually drawn.
 */
@Composable
@Suppress("CyclomaticComplexMethod")
fun EventTopDrawer(
    isPreview: Boolean,
    contentSource: ContentSource,
    festivalDay: FestivalDay,
    scaffoldState: ScaffoldState,
    navigator: Navigator,
    onEventYearChanged: (EventReference) -> Unit,
) {
    // The scope belongs to this composition, so actions launched by button clicks are cancelled
    // when the drawer leaves the composition.
    val scope = rememberCoroutineScope()
    val analyticsLogger = koinInject<AnalyticsLogger>()
    Column(
        Modifier.fillMaxWidth()
            .background(festivalDay.getUiColor(MaterialTheme.customColorsPalette.toolbarBackground)),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        EventLogoAndNameMenu(festivalDay, onEventYearChanged)
        Spacer(Modifier.height(halfDefaultMargin))
        // With four buttons a row of three would leave one button alone, so four become two rows
        // of two. Five buttons become rows of three and two, and two or three buttons fit in one
        // row.
        val itemsPerRow = when (getIconCount(festivalDay)) {
            4 -> 2
            else -> 3
        }
        // The multi-stage flag controls the Info, Map and Notification buttons.
        val isMultiStageView = !festivalDay.isSingleStageView()
        FlowRow(maxItemsInEachRow = itemsPerRow) {
            // Info and Notification use the same condition, which is why getIconCount counts them
            // as a pair.
            if (isMultiStageView || festivalDay.account.isCommunityEvent) {
                InfoButton(contentSource, scaffoldState, navigator, scope)
            }
            if (festivalDay.yearData.faqList.isNotEmpty()) {
                FaqButton(scaffoldState, festivalDay, navigator, scope)
            }
            // A map URL alone is not enough; the map button also needs a multi-stage view.
            if (!festivalDay.yearData.mapUrl.isNullOrBlank() && isMultiStageView) {
                MapButton(scaffoldState, festivalDay, navigator, scope)
            }
            // A blank store URL hides the merchandise button.
            if (festivalDay.account.storeUrl.isNotBlank()) {
                StoreButton(analyticsLogger, scaffoldState, festivalDay, navigator, scope)
            }
            if (isMultiStageView || festivalDay.account.isCommunityEvent) {
                NotificationButton(contentSource, scaffoldState, festivalDay, navigator, scope)
            }
            // The More button appears only when the year has additional content types.
            if (festivalDay.yearData.additionalContentTypeList.isNotEmpty()) {
                MoreButton(contentSource, scaffoldState, navigator, scope)
            }
        }
    }
}

/**
 * Counts the buttons EventTopDrawer shows, under the same rules. For example, a multi-stage event
 * with FAQs and a store URL counts 2 + 2 = 4.
 */
fun getIconCount(festivalDay: FestivalDay): Int {
    val isMultiStageView = !festivalDay.isSingleStageView()
    // Info and Notification buttons are counted as the base
    var startingCount = if (isMultiStageView || festivalDay.account.isCommunityEvent) 2 else 0
    if (festivalDay.yearData.faqList.isNotEmpty()) {
        startingCount++
    }
    // Same double condition as the map button in EventTopDrawer, so single-stage events never
    // count a map.
    if (!festivalDay.yearData.mapUrl.isNullOrBlank() && isMultiStageView) {
        startingCount++
    }
    if (festivalDay.account.storeUrl.isNotBlank()) {
        startingCount++
    }
    if (festivalDay.yearData.additionalContentTypeList.isNotEmpty()) {
        startingCount++
    }
    return startingCount
}

/**
 * Shows an optional event image and the festival name with its start year. When more than one
 * published event exists, the whole column becomes clickable and opens a dropdown of those events,
 * and arrows appear beside the name. The measured width of the name row is reused so menu items
 * span the same width.
 */
@Composable
@Suppress("LongMethod")
fun EventLogoAndNameMenu(festivalDay: FestivalDay, onEventYearChanged: (EventReference) -> Unit) {
    // Pixel width of the Box below as reported by onSizeChanged. It is null until the first
    // layout, and menu items fall back to 0.dp until then.
    val (width, setWidth) = remember { mutableStateOf<Int?>(null) }
    // Declaring boolean value to
    // for open and close state
    // of dropdown menu
    var expanded by remember { mutableStateOf(false) }
    // Unpublished events are left out of the menu and of the count that enables it.
    val publishedEvents = festivalDay.account.eventList.filter { it.isPublished }
    // With zero or one published event the header is not clickable and no arrows are drawn.
    val isMoreThanOneEvent = publishedEvents.size > 1
    Column(
        Modifier.wrapContentSize()
            .clickable(
                enabled = isMoreThanOneEvent,
                onClick = {
                    expanded = true
                },
            ),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Both arrows show ArrowDropDown while the menu is open and ArrowDropUp while it is
        // closed.
        val expandedIcon =
            if (expanded) {
                Icons.Default.ArrowDropDown
            } else {
                Icons.Default.ArrowDropUp
            }
        Spacer(Modifier.height(halfDefaultMargin))
        // The banner image is preferred over the icon and may be up to 120.dp tall, while the icon
        // alone is limited to 80.dp. For example, a blank banner and a non-blank icon URL show the
        // icon at no more than 80.dp. The extra spacers are added only when an image is shown.
        if (festivalDay.account.bannerImageUrl.isNotBlank() || festivalDay.account.iconImageUrl.isNotBlank()) {
            Spacer(Modifier.height(halfDefaultMargin))
            val image = festivalDay.account.bannerImageUrl.ifBlank { festivalDay.account.iconImageUrl }
            val maxHeight = if (festivalDay.account.bannerImageUrl.isNotBlank()) 120.dp else 80.dp
            AsyncImage(
                model =
                    ImageRequest.Builder(LocalPlatformContext.current)
                        .data(image)
                        .crossfade(true)
                        .build(),
                contentDescription = null,
                modifier = Modifier.fillMaxWidth().heightIn(max = maxHeight).padding(horizontal = defaultMargin),
                alignment = Alignment.Center,
                contentScale = ContentScale.Fit,
            )
            Spacer(Modifier.height(halfDefaultMargin))
        }
        Spacer(Modifier.height(halfDefaultMargin))
        // This Box is the DropdownMenu's parent, so the menu is positioned from it, and its
        // measured width sizes the menu items.
        Box(
            modifier = Modifier.onSizeChanged { setWidth(it.width) },
            contentAlignment = Alignment.TopStart,
        ) {
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Spacer(Modifier.width(halfDefaultMargin))
                // Arrows are drawn on both sides with the same small weight, which keeps the
                // weighted name text centered between them.
                if (isMoreThanOneEvent) {
                    Image(
                        expandedIcon,
                        null,
                        Modifier.size(30.dp).weight(0.1f),
                        colorFilter = ColorFilter.tint(MaterialTheme.customColorsPalette.toolbarIconColors),
                    )
                }
                // The first character is uppercased for the current locale and the start year is
                // appended after a space.
                Text(
                    festivalDay.festivalName.capitalize(Locale.current) + " " + festivalDay.startTime.year,
                    Modifier.weight(1f).padding(horizontal = 2.dp),
                    color = MaterialTheme.customColorsPalette.drawerHeaderColor,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                )

                // Converts the measured pixel width to Dp with pxToDp. It stays null until the Box
                // has been measured.
                val dpWidth: Dp? = width?.let { pxToDp(it) }
                // Creating a dropdown menu
                DropdownMenu(
                    expanded = expanded,
                    onDismissRequest = { expanded = false },
                    modifier =
                        Modifier.wrapContentWidth()
                            .background(color = MaterialTheme.customColorsPalette.pagerBackgroundColor),
                ) {
                    // Events are listed newest start date first; the index from forEachIndexed is
                    // not used.
                    publishedEvents.sortedByDescending { it.startDate }.forEachIndexed { _, event ->
                        val isEventInPast = (event.endDate.plus(24, DateTimeUnit.HOUR) < TimeProvider.getTime(event.timeZoneId))
                        val pastEventLabel = if (isEventInPast) " (Past event)" else ""
                        // Selecting an item reports the event to the caller and then closes the
                        // menu. The drawer itself does not switch years.
                        DropdownMenuItem(
                            onClick = {
                                onEventYearChanged(event)
                                expanded = false
                            },
                            modifier = Modifier.width(dpWidth ?: 0.dp).align(Alignment.CenterHorizontally),
                        ) {
                            // The item whose eventId matches the year being shown is drawn bold in
                            // the primary text color; all others use the secondary color at normal
                            // weight.
                            val textColor =
                                if (event.eventId == festivalDay.yearData.eventId) {
                                    MaterialTheme.customColorsPalette.primaryTextColor
                                } else {
                                    MaterialTheme.customColorsPalette.secondaryTextColor
                                }
                            val fontWeight =
                                if (event.eventId == festivalDay.yearData.eventId) {
                                    FontWeight.Bold
                                } else {
                                    FontWeight.Normal
                                }
                            // The label is the month-day string, a space, the start year and the
                            // past-event suffix, which may be empty.
                            Text(
                                event.startDate.date.toMonthDayString() + " " + event.startDate.year + pastEventLabel,
                                color = textColor,
                                modifier = Modifier.fillMaxWidth(),
                                fontWeight = fontWeight,
                                textAlign = TextAlign.Center,
                            )
                        }
                    }
                }
                if (isMoreThanOneEvent) {
                    Image(
                        expandedIcon,
                        null,
                        Modifier.size(30.dp).weight(0.1f),
                        colorFilter = ColorFilter.tint(MaterialTheme.customColorsPalette.toolbarIconColors),
                    )
                }
                Spacer(Modifier.height(halfDefaultMargin))
            }
        }
        Spacer(Modifier.height(halfDefaultMargin))
    }
}

/**
 * Info action; it is shown for multi-stage or community events and receives the content source
 * along with the scaffold state and navigator.
 */
@Composable
private fun RowScope.InfoButton(
    contentSource: ContentSource,
    scaffoldState: ScaffoldState,
    navigator: Navigator,
    scope: CoroutineScope,
) {
    EventTopDrawerItem(
        buttonText = Res.string.drawer_info_button_text,
        icon = Icons.Filled.Info,
        onClick = {
            scope.launch {
                infoButtonAction(scaffoldState, navigator, contentSource)
            }
        },
    )
}

/**
 * FAQ action; it is shown only when the year has FAQ entries and gets the FestivalDay so those
 * entries are available.
 */
@Composable
private fun RowScope.FaqButton(
    scaffoldState: ScaffoldState,
    festivalDay: FestivalDay,
    navigator: Navigator,
    scope: CoroutineScope,
) {
    EventTopDrawerItem(
        buttonText = Res.string.drawer_faq_button_text,
        icon = Icons.AutoMirrored.Filled.Help,
        onClick = {
            scope.launch {
                faqButtonAction(scaffoldState, navigator, festivalDay)
            }
        },
    )
}

/**
 * Merchandise action; it gets the analytics logger and FestivalDay but no navigator, even though
 * one is passed in.
 */
@Composable
private fun RowScope.StoreButton(
    analyticsLogger: AnalyticsLogger,
    scaffoldState: ScaffoldState,
    festivalDay: FestivalDay,
    navigator: Navigator,
    scope: CoroutineScope,
) {
    EventTopDrawerItem(
        buttonText = Res.string.drawer_merchandise_text,
        icon = Icons.Filled.ShoppingBag,
        onClick = {
            scope.launch {
                storeButtonAction(scaffoldState, analyticsLogger, festivalDay)
            }
        },
    )
}

/**
 * More action; it is shown when the year lists additional content types.
 */
@Composable
private fun RowScope.MoreButton(
    contentSource: ContentSource,
    scaffoldState: ScaffoldState,
    navigator: Navigator,
    scope: CoroutineScope,
) {
    EventTopDrawerItem(
        buttonText = Res.string.drawer_more_text,
        icon = Icons.Filled.MoreHoriz,
        onClick = {
            scope.launch {
                moreButtonAction(scaffoldState, navigator, contentSource)
            }
        },
    )
}

/**
 * Map action; it is shown for multi-stage views with a non-blank map URL.
 */
@Composable
private fun RowScope.MapButton(
    scaffoldState: ScaffoldState,
    festivalDay: FestivalDay,
    navigator: Navigator,
    scope: CoroutineScope,
) {
    EventTopDrawerItem(
        buttonText = Res.string.drawer_map_button_text,
        icon = Icons.Filled.Map,
        onClick = {
            scope.launch {
                mapButtonAction(scaffoldState, festivalDay, navigator)
            }
        },
    )
}

/**
 * Notification action; it is shown under the same condition as Info.
 */
@Composable
private fun RowScope.NotificationButton(
    contentSource: ContentSource,
    scaffoldState: ScaffoldState,
    festivalDay: FestivalDay,
    navigator: Navigator,
    scope: CoroutineScope,
) {
    // The active bell icon signals unread messages on this FestivalDay.
    val icon = if (festivalDay.isUnreadMessage) Icons.Filled.NotificationsActive else Icons.Filled.Notifications
    EventTopDrawerItem(
        buttonText = Res.string.drawer_notification_button_text,
        icon = icon,
        onClick = {
            scope.launch {
                notificationButtonAction(scaffoldState, contentSource, navigator, festivalDay)
            }
        },
    )
}

/**
 * Launches notificationSettingButtonAction with the icon from MyIconPack. It has the same shape as
 * the other buttons, but EventTopDrawer does not place it.
 */
@Composable
private fun RowScope.NotificationSettingButton(
    contentSource: ContentSource,
    scaffoldState: ScaffoldState,
    festivalDay: FestivalDay,
    navigator: Navigator,
    scope: CoroutineScope,
) {
    EventTopDrawerItem(
        buttonText = Res.string.drawer_notification_setting_button_text,
        icon = MyIconPack.notificationSetting,
        onClick = {
            scope.launch {
                notificationSettingButtonAction(scaffoldState, contentSource, navigator, festivalDay)
            }
        },
    )
}

/**
 * One grid cell with an icon above its label. Each cell has weight 0.5f, so cells on the same
 * FlowRow line share the width equally, giving halves with two per row and thirds with three.
 * clickable comes before padding, so the padded area is also tappable. The icon has no content
 * description; the text label names the action.
 */
@Composable
fun RowScope.EventTopDrawerItem(
    buttonText: StringResource,
    icon: ImageVector,
    onClick: () -> Unit,
) {
    Box(
        modifier =
            Modifier.weight(0.5f)
                .clickable(onClick = onClick)
                .padding(halfDefaultMargin),
        contentAlignment = Alignment.Center,
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Icon(
                imageVector = icon,
                contentDescription = null,
                tint = MaterialTheme.customColorsPalette.textOnThemeColor,
            )
            Spacer(Modifier.height(quarterDefaultMargin))
            Text(
                text = stringResource(buttonText),
                color = MaterialTheme.customColorsPalette.textOnThemeColor,
            )
        }
    }
}
