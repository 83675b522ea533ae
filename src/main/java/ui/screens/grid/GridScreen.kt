/*
 * Draws a festival day as a two-way scrolling grid. At the top is a header row of stage names.
 * Below it, a time bar sits to the left of a body that holds hour lines, performance blocks and an
 * optional line for the current time. The header and body share one horizontal ScrollState, and
 * the time bar and body share one vertical scroll. Every block is placed by absolute offsets:
 * minutes since the day starts, times minuteSize, which comes from the zoomable hourSizeFlow of
 * GridViewModel.
 */
package ui.screens.grid

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.max
import androidx.compose.ui.unit.sp
import com.github.ajalt.colormath.extensions.android.composecolor.toComposeColor
import com.github.ajalt.colormath.model.RGB
import common.states.FavoriteState
import di.KeyboardListener
import extensions.plus
import extensions.toDisplayTime
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.Instant
import kotlinx.datetime.toDeprecatedInstant
import kotlinx.datetime.toInstant
import models.GridOrientation
import models.customColorsPalette
import org.koin.compose.koinInject
import ui.screens.FestivalDay
import ui.screens.artists.openProfile
import ui.screens.home.HomeViewModel
import unnamed.BottomNavigationScreens

/**
 * The header row has a spacer of this width, so its stage names line up with the body columns.
 */
private val timeBarWidth = 56.dp
/**
 * With many stages the columns stay at this width, and the grid scrolls horizontally instead.
 */
private val minStageWidth = 140.dp

/**
 * The day as a grid: a column per stage, time running down, one hour hourSize high. A click opens
 * the artist, a long press toggles the favourite, an hour of the time bar lists what plays then.
 * The keyboard's zoom keys reach the grid through the KeyboardListener.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun GridScreen(homeViewModel: HomeViewModel, gridViewModel: GridViewModel, festivalDay: FestivalDay) {
    val hourSize by gridViewModel.hourSizeFlow.collectAsState()
    val keyboardListener = koinInject<KeyboardListener>()
    // Collection lasts while the grid is in composition. Each zoom event's value is passed on and
    // changes hourSize, which redraws the grid.
    LaunchedEffect(keyboardListener) { keyboardListener.zoomEvents.collect { gridViewModel.gridZoomed(it.value) } }
    val stages = festivalDay.stageListForDay
    // With no stages, the screen shows only the message and returns early. None of the code below
    // runs, including the time-jump scroll.
    if (stages.isEmpty()) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text("No performances", color = MaterialTheme.customColorsPalette.secondaryTextColor)
        }
        return
    }
    val density = LocalDensity.current
    // For example, an hourSize of 120 gives 2 dp per minute.
    val minuteSize = hourSize.dp / 60
    // Whole hours from start to end, rounded down. For example, 18:00 to 02:30 is 510 minutes,
    // which gives 8 hours of rows.
    val hours = ((festivalDay.endTime.toInstant(festivalDay.zoneId).toDeprecatedInstant() - festivalDay.startInstant).inWholeMinutes / 60).toInt()
    // An instant before the day's start gives a negative value.
    fun minutesFromStart(instant: Instant) = (instant - festivalDay.startInstant).inWholeMinutes.toInt()
    val verticalScroll = rememberScrollState()
    val horizontalScroll = rememberScrollState()
    val searched = festivalDay.searchedPerformance
    // The effect runs again when the searched performance, the jump flag or the zoom changes. A
    // scroll target computed at an old hourSize would be wrong.
    LaunchedEffect(searched, festivalDay.isTimeJump, hourSize) {
        if (festivalDay.isTimeJump && searched?.screen is BottomNavigationScreens.Grid) {
            festivalDay.performanceList.find { it.performanceId == searched.performanceId }?.let {
                // For example, a start 90 minutes into the day at 2 dp per minute scrolls 180 dp,
                // which density converts to pixels.
                verticalScroll.scrollTo(with(density) { (minuteSize * minutesFromStart(it.startInstant)).roundToPx() })
            }
            // This is called even when no performance matches, so the jump is not tried again.
            homeViewModel.timeJumpHandled()
        }
    }
    BoxWithConstraints(Modifier.fillMaxSize()) {
        // For example, 800 dp across with 3 stages gives (800 - 56) / 3 = 248 dp per stage. With 8
        // stages, 93 dp is raised to 140 dp, so the 1120 dp body scrolls.
        val stageWidth = max(minStageWidth, (maxWidth - timeBarWidth) / stages.size)
        val orientation = with(density) {
            // The stage width, hour height and time-bar width are given in pixels.
            GridOrientation.Portrait(stageWidth.roundToPx(), hourSize.dp.roundToPx(), timeBarWidth.roundToPx(), 13.sp, 15.sp)
        }
        Column {
            Row {
                Spacer(Modifier.width(timeBarWidth))
                // This row uses the same horizontalScroll as the body, so the stage names move
                // with their columns.
                Row(Modifier.horizontalScroll(horizontalScroll)) {
                    stages.forEach { stage ->
                        Box(Modifier.width(stageWidth).background(RGB(stage.color).toComposeColor()).padding(8.dp)) {
                            Text(
                                stage.name, color = Color.White, fontSize = orientation.stageNameFontSize ?: orientation.fontSize,
                                fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis,
                            )
                        }
                    }
                }
            }
            // The time bar and the body share this vertical scroll. The header row is outside it,
            // so the header stays at the top.
            Row(Modifier.verticalScroll(verticalScroll)) {
                Column(Modifier.width(timeBarWidth)) {
                    (0 until hours).forEach { hour ->
                        val time = festivalDay.startTime.plus(hour, DateTimeUnit.HOUR)
                        // Tapping an hour passes its start time to filterByTime, wrapped as
                        // ImmutableLocalDateTime.
                        Box(Modifier.height(hourSize.dp).fillMaxWidth().clickable { homeViewModel.filterByTime(ImmutableLocalDateTime(time)) }) {
                            Text(
                                time.toDisplayTime(festivalDay.timeFormat), Modifier.padding(4.dp),
                                color = MaterialTheme.customColorsPalette.secondaryTextColor, fontSize = 12.sp,
                            )
                        }
                    }
                }
                // Offsets do not change a child's measured size, so the body gets its full size
                // explicitly: one stage width per stage, and hourSize per hour.
                Box(Modifier.horizontalScroll(horizontalScroll).width(stageWidth * stages.size).height(hourSize.dp * hours)) {
                    (0 until hours).forEach { hour ->
                        Box(
                            Modifier.offset(y = hourSize.dp * hour).fillMaxWidth().height(1.dp)
                                .background(MaterialTheme.customColorsPalette.settingsDividerColor)
                        )
                    }
                    festivalDay.performanceList.forEach { performance ->
                        val column = stages.indexOfFirst { it.key == performance.stageKey }
                        // A performance whose stage key matches none of the day's stages is
                        // skipped.
                        if (column < 0) return@forEach
                        // A tag colour takes precedence over the stage colour.
                        val color = performance.tagComposeColor ?: performance.stageComposeColor
                        // Any state other than Favorite gives null here. That faded colour is used
                        // for non-favourites and sets whether the heart icon shows.
                        val favorite = performance.favoriteState as? FavoriteState.Favorite
                        // Favourites are drawn in full colour (a rank fills its share), the rest faded.
                        val brush = favorite?.rank?.getFavoriteGradientBrush(color, orientation)
                            ?: SolidColor(if (favorite != null) color else color.copy(alpha = 0.4f))
                        // For example, a 45-minute set in the second column at 2 dp per minute is
                        // 90 dp tall and starts one stage width in. The outer 1 dp padding leaves
                        // a gap between adjacent blocks, and the inner 4 dp padding insets the
                        // text.
                        Column(
                            Modifier
                                .offset(x = stageWidth * column, y = minuteSize * minutesFromStart(performance.startInstant))
                                .size(stageWidth, minuteSize * (performance.endInstant - performance.startInstant).inWholeMinutes.toInt())
                                .padding(1.dp)
                                .background(brush)
                                .combinedClickable(
                                    onClick = { openProfile(homeViewModel, festivalDay, performance) },
                                    onLongClick = { homeViewModel.toggleFavoriteState(performance) },
                                )
                                .padding(4.dp),
                        ) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Text(
                                    performance.artistName, Modifier.weight(1f), color = Color.White, fontSize = orientation.fontSize,
                                    fontWeight = FontWeight.Bold, maxLines = 2, overflow = TextOverflow.Ellipsis,
                                )
                                // Only favourites show their state icon.
                                if (favorite != null) Icon(performance.favoriteState.icon, null, Modifier.size(14.dp), tint = Color.White)
                            }
                            // An optional line showing the start and end times.
                            if (festivalDay.isShowGridTimes) {
                                Text(
                                    "${performance.startTime.toDisplayTime(festivalDay.timeFormat)} - ${performance.endTime.toDisplayTime(festivalDay.timeFormat)}",
                                    color = Color.White, fontSize = 11.sp, maxLines = 1,
                                )
                            }
                        }
                    }
                    // The current-time line sits at currentMinuteDuringFestival times minuteSize
                    // from the top of the body.
                    if (festivalDay.isShowGridTimeLine) {
                        Box(
                            Modifier.offset(y = minuteSize * festivalDay.currentMinuteDuringFestival).fillMaxWidth().height(2.dp)
                                .background(MaterialTheme.customColorsPalette.conflictColor)
                        )
                    }
                }
            }
        }
    }
}
