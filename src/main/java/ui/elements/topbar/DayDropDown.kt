/*
 * Draws the top-bar title, which shows the festival name above the selected day, and a dropdown
 * menu for picking another day or, on the artist screen, all artists. One remembered `expanded`
 * flag drives both the arrow icon and the menu. The flag turns on when the title is clicked or
 * when `festivalDay` asks for a forced open. It turns off on dismiss or after any selection.
 * Choices leave only through `festivalDayChanged` with the day's list index or through
 * `allArtistsChosen`. The festival name is measured against the available width so the day label's
 * share of height can shrink when the name wraps.
 */
package ui.elements.topbar

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.ArrowDropUp
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.capitalize
import androidx.compose.ui.text.intl.Locale
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import di.createLogger

import extensions.maxScale

import models.customColorsPalette

import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.artist_drop_down_all_artist_title

import org.jetbrains.compose.resources.ExperimentalResourceApi
import org.jetbrains.compose.resources.stringResource

import ui.screens.FestivalDay

@Composable
@ExperimentalResourceApi
fun DayDropDown(
    isArtistScreen: Boolean,
    festivalDay: FestivalDay,
    festivalDayChanged: (Int) -> Unit,
    allArtistsChosen: () -> Unit,
    onDayForcedOpen: () -> Unit,
) {
    // Remembered so the open state survives recomposition; it is the single source for both the
    // icon and the menu's visibility.
    var expanded by remember { mutableStateOf(false) }
    val textMeasurer = rememberTextMeasurer()
    // The same capped size is used both for measuring and for drawing the name, so the wrap check
    // matches the text actually shown.
    val festivalNameFontSize = 15.sp.maxScale(maxScale = 1.3f)

    // This runs during composition, so if the flag stayed set, every recomposition would set
    // `expanded` back to true and the menu could not be dismissed.
    if (festivalDay.isForceOpenDaySelector) {
        expanded = true
        onDayForcedOpen()
    }

    // Shows an up arrow while the menu is closed and a down arrow while it is open.
    val icon =
        if (!expanded)
            Icons.Filled.ArrowDropUp
        else
            Icons.Filled.ArrowDropDown

    BoxWithConstraints(
        Modifier.fillMaxSize().wrapContentSize(Alignment.TopStart)
    ) {
        val festivalName = festivalDay.festivalName
        // This is in pixels and is a `remember` key, so the name is measured again whenever the
        // width or the name changes.
        val maxWidth = this.constraints.maxWidth
        // Whether the festival name needs more than one line at the available width
        val festivalNameWraps = remember(key1 = festivalName, key2 = maxWidth) {
            // A measuring failure is logged and counted as "does not wrap", which gives the day
            // label its larger weight.
            try {
                val textLayoutResult = textMeasurer.measure(
                    text = festivalDay.festivalName,
                    TextStyle.Default.copy(
                        fontSize = festivalNameFontSize
                    ),
                    constraints = Constraints(maxWidth = this.constraints.maxWidth)
                )
                // For example, a name that breaks into 2 lines at this width gives true.
                textLayoutResult.lineCount > 1
            } catch (e: Exception) {
                createLogger().e("Text Measurer Error", e)
                return@remember false
            }
        }
        Row(verticalAlignment = Alignment.Top) {
            // Clicking opens the menu only while `performanceListUpdates` is empty, but a forced
            // open still works at any time.
            Row (
                modifier = Modifier.clickable(enabled = festivalDay.performanceListUpdates.isEmpty()) { expanded = true }
                    .wrapContentWidth(),
                verticalAlignment = Alignment.Top,
            ) {
                // `fill = false` lets the column shrink to its content, leaving room for the arrow
                // image next to it.
                Column(
                    modifier = Modifier.padding(start = 8.dp, top = 8.dp, end = 4.dp)
                        .weight(1F, fill = false)
                )
                {
                    Text(
                        text = festivalDay.festivalName.capitalize(Locale.current),
                        modifier = Modifier.wrapContentWidth()
                            .weight(0.5F),
                        color = MaterialTheme.customColorsPalette.toolbarIconColors,
                        fontSize = festivalNameFontSize,
                        lineHeight = 13.sp.maxScale(maxScale = 1.3f),
                        overflow = TextOverflow.Ellipsis
                    )
                    // The name keeps weight 0.5 in both cases. When it wraps, the name gets
                    // 0.5/0.8, about 62% of the shared height, instead of half.
                    Box(modifier = Modifier.weight(if (festivalNameWraps) 0.3F else 0.5F), contentAlignment = Alignment.TopCenter) {
                        // An index of -1 shows the "all artists" title. Any other index is read
                        // from `dayNameList`, so it must be inside that list's range.
                        Text(
                            text = (if (festivalDay.selectedDayIndex == -1) stringResource(Res.string.artist_drop_down_all_artist_title)
                            else festivalDay.dayNameList[festivalDay.selectedDayIndex]) +
                                    festivalDay.festivalNameDateAppendix,
                            modifier = Modifier.wrapContentWidth().wrapContentHeight(),
                            color = MaterialTheme.customColorsPalette.toolbarIconColors,
                            fontSize = 13.sp.maxScale(maxScale = 1.5f),
                            lineHeight = 13.sp.maxScale(maxScale = 1.5f)
                        )
                    }
                }
                Image(
                    imageVector = icon,
                    contentDescription = null,
                    modifier = Modifier.fillMaxHeight(),
                    colorFilter = ColorFilter.tint(MaterialTheme.customColorsPalette.toolbarIconColors)
                )
            }

            // Takes up the rest of the row width, keeping the clickable title pinned to the start.
            Spacer(modifier = Modifier.weight(1f))
        }

        // Anchored to the surrounding box at its top-start corner, so the menu opens under the
        // title.
        DropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false },
            modifier = Modifier
                .wrapContentWidth()
                .background(
                    color = MaterialTheme.customColorsPalette.festivalDayDropDownColor
                )
        )
        {
            // Only the artist screen offers the all-artists entry, and it is listed before the
            // days.
            if (isArtistScreen) {
                DropdownMenuItem(onClick = {
                    allArtistsChosen()
                    expanded = false
                }, content = DayDropDownSingletons.allArtistsItemContent)
            }
            // Each item reports its position in `dayNameList`, the same index that
            // `selectedDayIndex` reads back, and closes the menu after the callback.
            festivalDay.dayNameList.forEachIndexed { index, dayName ->
                DropdownMenuItem(onClick = {
                    festivalDayChanged(index)
                    expanded = false
                }) {
                    Text(
                        text = dayName,
                        color = MaterialTheme.customColorsPalette.primaryTextColor,
                    )
                }
            }
        }
    }
}
