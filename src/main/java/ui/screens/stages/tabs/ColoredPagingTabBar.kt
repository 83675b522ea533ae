/*
 * Draws a Material tab row with one text tab per title and an underline indicator coloured from
 * colors at the selected index. The tabs and indicator are built once as lambdas and handed to a
 * ScrollableTabRow, whose tabs get a fixed width taken from the measured width, or to a TabRow
 * that splits the width itself. Clicks only report an index through onTabSelected, so the caller
 * owns the selection and must pass it back as selectedIndex.
 */
package ui.screens.stages.tabs

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.width
import androidx.compose.material.MaterialTheme
import androidx.compose.material.ScrollableTabRow
import androidx.compose.material.Tab
import androidx.compose.material.TabPosition
import androidx.compose.material.TabRow
import androidx.compose.material.TabRowDefaults
import androidx.compose.material.TabRowDefaults.tabIndicatorOffset
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import models.customColorsPalette

/**
 * One tab per title, the selected one underlined in its colour. Scrollable bars size each tab so
 * that visibleTabCount of them fill the width; fixed bars share the width between all tabs.
 */
@Composable
fun ColoredPagingTabBar(
    selectedIndex: Int,
    isScrollable: Boolean,
    titles: List<String>,
    colors: List<Color>,
    visibleTabCount: Int,
    onTabSelected: (Int) -> Unit,
) {
    BoxWithConstraints {
        // maxWidth comes from BoxWithConstraints; with 360dp available and visibleTabCount 3, each
        // scrollable tab is 120dp wide.
        val tabWidth = maxWidth / visibleTabCount
        // Clamps the selection into the titles' range, so an index past the end picks the last
        // tab, and with no titles it becomes 0.
        val selected = selectedIndex.coerceIn(0, (titles.size - 1).coerceAtLeast(0))
        val tabs = @Composable {
            titles.forEachIndexed { index, title ->
                Tab(
                    selected = index == selected,
                    onClick = { onTabSelected(index) },
                    modifier = if (isScrollable) Modifier.width(tabWidth) else Modifier,
                    text = {
                        Text(
                            text = title,
                            color = MaterialTheme.customColorsPalette.primaryTextColor,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    },
                )
            }
        }
        // The guard skips drawing while the row has reported no positions, because
        // positions[selected] would throw on an empty list.
        val indicator = @Composable { positions: List<TabPosition> ->
            if (positions.isNotEmpty()) {
                // colors may be shorter than titles; getOrElse falls back to the primary text
                // colour for a missing entry.
                TabRowDefaults.Indicator(
                    modifier = Modifier.tabIndicatorOffset(positions[selected]),
                    color = colors.getOrElse(selected) { MaterialTheme.customColorsPalette.primaryTextColor },
                )
            }
        }
        if (isScrollable) {
            // edgePadding 0 starts the first tab at the left edge, so with the fixed widths
            // exactly visibleTabCount tabs fill the bar.
            ScrollableTabRow(
                selectedTabIndex = selected,
                backgroundColor = MaterialTheme.customColorsPalette.toolbarBackground,
                edgePadding = 0.dp,
                indicator = indicator,
                tabs = tabs,
            )
        } else {
            TabRow(
                selectedTabIndex = selected,
                backgroundColor = MaterialTheme.customColorsPalette.toolbarBackground,
                indicator = indicator,
                tabs = tabs,
            )
        }
    }
}
