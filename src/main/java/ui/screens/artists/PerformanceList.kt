/*
 * Builds the performance lists behind the festival day's tabs: by time with an optional
 * time-filter bar, by stage with one tab per stage, and by artist name. Each tab filters or sorts
 * festivalDay.performanceList and passes the result to PerformanceList. PerformanceList draws one
 * ArtistTimeRow and a divider per performance, either lazily with an empty message and a one-shot
 * scroll to a searched performance, or directly in the caller's layout when isLazy is false. Row
 * clicks go through openProfile, and the favourite, seen and rank actions go straight to
 * HomeViewModel.
 */
package ui.screens.artists

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.ScrollableTabRow
import androidx.compose.material.Tab
import androidx.compose.material.TabRowDefaults
import androidx.compose.material.TabRowDefaults.tabIndicatorOffset
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.github.ajalt.colormath.extensions.android.composecolor.toComposeColor
import com.github.ajalt.colormath.model.RGB
import common.TimeProvider
import common.getUiColor
import common.states.FavoriteState
import extensions.toDisplayTime
import models.DisplayPerformance
import models.customColorsPalette
import ui.elements.artist.ArtistTimeRow
import ui.screens.FestivalDay
import ui.screens.home.HomeViewModel
import ui.theme.defaultMargin
import unnamed.ArtistListType
import unnamed.BottomNavigationScreens

/** The day's performances by start time; while filtered by a time, a bar names it. */
@Composable
fun TimeTab(homeViewModel: HomeViewModel, festivalDay: FestivalDay) {
    Column {
        // The bar shows only while a time filter is set, and its close button clears the filter by
        // passing null.
        festivalDay.timeFiltered?.let { time ->
            Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(start = defaultMargin)) {
                Text(
                    "Playing at ${time.value.toDisplayTime(festivalDay.timeFormat)}",
                    Modifier.weight(1f),
                    color = MaterialTheme.customColorsPalette.primaryTextColor,
                )
                IconButton(onClick = { homeViewModel.filterByTime(null) }) {
                    Icon(Icons.Filled.Close, "Show all", tint = MaterialTheme.customColorsPalette.primaryTextColor)
                }
            }
        }
        PerformanceList(homeViewModel, festivalDay, festivalDay.performanceList, ArtistListType.Time, BottomNavigationScreens.Time)
    }
}

/** One tab per stage playing that day, with that stage's performances. */
@Composable
fun StageListTab(homeViewModel: HomeViewModel, festivalDay: FestivalDay) {
    val stages = festivalDay.stageListForDay
    // A stage name that is unset or not among the day's stages gives -1, which is raised to 0 so
    // the first stage is picked; with no stages at all, stage below is null.
    val selected = stages.indexOfFirst { it.name == festivalDay.stageNameFiltered }.coerceAtLeast(0)
    val stage = stages.getOrNull(selected)
    Column {
        // The tab row is skipped without a stage, because the indicator reads positions at the
        // selected index.
        if (stage != null) {
            // The indicator takes the selected stage's RGB colour, and the row background comes
            // from the day's UI colour over the toolbar background.
            ScrollableTabRow(
                selectedTabIndex = selected,
                backgroundColor = festivalDay.getUiColor(MaterialTheme.customColorsPalette.toolbarBackground),
                indicator = { positions ->
                    TabRowDefaults.Indicator(
                        Modifier.tabIndicatorOffset(positions[selected]),
                        color = RGB(stage.color).toComposeColor(),
                    )
                },
            ) {
                stages.forEachIndexed { index, dayStage ->
                    Tab(
                        selected = index == selected,
                        onClick = { homeViewModel.selectStage(dayStage.name) },
                        text = { Text(dayStage.name, color = MaterialTheme.customColorsPalette.toolbarIconColors) },
                    )
                }
            }
        }
        // When there is no stage, the filter keeps only performances whose stageKey equals null.
        PerformanceList(
            homeViewModel, festivalDay, festivalDay.performanceList.filter { it.stageKey == stage?.key },
            ArtistListType.Stage, BottomNavigationScreens.StageList,
        )
    }
}

/** The day's (or, for "all artists", the festival's) performances by artist name. */
@Composable
fun ArtistsTab(homeViewModel: HomeViewModel, festivalDay: FestivalDay) {
    // Sorting on the lowercased name makes it case-insensitive, so abba and ABBA sort together; a
    // selectedDayIndex of -1 marks the all-artists view.
    PerformanceList(
        homeViewModel, festivalDay, festivalDay.performanceList.sortedBy { it.artistName.lowercase() },
        ArtistListType.Artist(festivalDay.selectedDayIndex == -1), BottomNavigationScreens.Artists,
    )
}

/**
 * Performance rows: a click opens the artist, the heart toggles the favourite and a long press on
 * it the seen mark. The list scrolls to a performance jumped to on its tab.
 */
@Composable
fun PerformanceList(
    homeViewModel: HomeViewModel,
    festivalDay: FestivalDay,
    performances: List<DisplayPerformance>,
    artistListType: ArtistListType,
    tab: BottomNavigationScreens?,
    isLazy: Boolean = true,
) {
    // One row builder serves both the lazy and the direct path, so both draw identical rows. The
    // current time is taken in the festival's zone on each composition, and the rank shows only
    // when ranks are turned on and the performance is a favourite.
    val row: @Composable (DisplayPerformance) -> Unit = { performance ->
        ArtistTimeRow(
            editMode = EditMode.NotEditing,
            displayPerformance = performance,
            now = TimeProvider.getNowInstant(festivalDay.zoneId),
            timeFormat = festivalDay.timeFormat,
            modifier = Modifier.fillMaxWidth().clickable { openProfile(homeViewModel, festivalDay, performance) },
            isNewDay = festivalDay.isNewDay,
            artistListType = artistListType,
            favoriteClickAction = homeViewModel::toggleFavoriteState,
            favoriteLongClickAction = homeViewModel::toggleSeenState,
            onFavoriteRankChanged = homeViewModel::favoriteRankChanged,
            isDarkMode = festivalDay.isDarkMode,
            isSingleStage = festivalDay.isSingleStageView(),
            isShowFavoriteRank = festivalDay.isShowFavoriteRanks && performance.favoriteState is FavoriteState.Favorite,
        )
        Divider(color = MaterialTheme.customColorsPalette.settingsDividerColor)
    }
    // The direct path draws every row in the caller's layout and skips the empty message and the
    // search scroll.
    if (!isLazy) return performances.forEach { row(it) }
    // The empty message differs depending on whether a filter is active.
    if (performances.isEmpty()) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text(
                if (festivalDay.isFiltering) "Nothing matches" else "No performances",
                color = MaterialTheme.customColorsPalette.secondaryTextColor,
            )
        }
        return
    }
    val listState = rememberLazyListState()
    val searched = festivalDay.searchedPerformance
    // Runs again when the searched performance or the jump flag changes, and only the list on the
    // tab named by searched.screen scrolls. If the id is not in this list nothing scrolls, but the
    // jump is still marked handled, so it takes effect at most once.
    LaunchedEffect(searched, festivalDay.isTimeJump) {
        if (festivalDay.isTimeJump && searched != null && searched.screen == tab) {
            val index = performances.indexOfFirst { it.performanceId == searched.performanceId }
            if (index >= 0) listState.scrollToItem(index)
            homeViewModel.timeJumpHandled()
        }
    }
    LazyColumn(Modifier.fillMaxSize(), state = listState) {
        // Rows are keyed by performanceId so they keep their identity when the list reorders; ids
        // must be unique within the list, because LazyColumn rejects duplicate keys.
        items(performances, key = { it.performanceId }) { row(it) }
    }
}

/** Opens the artist profile, unless the setting hides artists with nothing to show. */
fun openProfile(homeViewModel: HomeViewModel, festivalDay: FestivalDay, performance: DisplayPerformance) {
    // A profile counts as empty only when the description and image URL are both blank and there
    // are no social links. It opens unless the setting is on and the profile is empty.
    val isEmpty = performance.artistDescription.isBlank() && performance.artistImageUrl.isBlank() && performance.socialList.isEmpty()
    if (!festivalDay.dontShowEmptyProfiles || !isEmpty) homeViewModel.showProfile(performance)
}
