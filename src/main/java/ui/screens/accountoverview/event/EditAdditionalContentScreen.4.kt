package ui.screens.accountoverview.event

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Menu
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import data.account.model.AdditionalContentType
import kotlinx.coroutines.flow.distinctUntilChanged
import models.customColorsPalette
import org.jetbrains.compose.resources.stringResource
import ui.elements.SpacerHeight
import ui.elements.SpacerWidth
import ui.screens.accountoverview.singleClick
import ui.screens.signin.NonBrandedTextFieldColors
import ui.screens.stages.tabs.ColoredPagingTabBar
import ui.theme.defaultMargin
import ui.theme.halfDefaultMargin

// Lays out the tab bar, the add and reorder buttons, the delete button and the content pager.
@Composable
private fun EditAdditionalContentScreen(
    isMultiPane: Boolean,
    pagerState: PagerState,
    value: List<AdditionalContentType>,
    onPageChanged: (Int) -> Unit,
    onContentChanged: (Int, AdditionalContentType) -> Unit,
    addNewScreen: () -> Unit,
    removeScreen: (Int) -> Unit,
    reorderTabs: () -> Unit
) {

    val textFieldColors = NonBrandedTextFieldColors()

    // remember keeps both dialog flags across recompositions. Both start false and are passed to
    // every pager page.
    val openReorderDialog = remember { mutableStateOf(false) }
    val deleteScreenDialog = remember { mutableStateOf(false) }

    // Rebuilt on each composition because stringResource must be called from composable code. Each
    // localized label is paired with the type it selects.
    val screenTypeList = listOf(
        Pair(stringResource(AdditionalContentScreenType.Web.display), AdditionalContentScreenType.Web),
        Pair(stringResource(AdditionalContentScreenType.Text.display), AdditionalContentScreenType.Text)
    )

    Column(
        horizontalAlignment = Alignment.Start
    ) {

        if (isMultiPane) {
            SpacerHeight(halfDefaultMargin)
        }

        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {

            Box(modifier = Modifier.weight(1f)) {
                // Blank or whitespace-only titles show the "Screen Title" placeholder. The colour
                // list maps over value too, so it always has one entry per title.
                ColoredPagingTabBar(
                    pagerState.currentPage,
                    true,
                    value.map { if(it.screenTitle.isBlank()) "Screen Title" else it.screenTitle },
                    value.map { MaterialTheme.customColorsPalette.toolbarIconColors },
                    if (isMultiPane) 4 else 2,
                    onPageChanged
                )
            }

            // Reordering needs at least two screens, so with zero or one screen only the add
            // button shows.
            if (value.count() > 1) {
                IconButton(
                    modifier = Modifier
                        .height(56.dp)
                        .width(48.dp)
                        .background(color = MaterialTheme.customColorsPalette.toolbarBackground),
                    onClick = reorderTabs,
                    content = { Icon(Icons.Default.Menu, contentDescription = null, modifier = Modifier.size(24.dp))},
                )
            }

            IconButton(
                modifier = Modifier
                    .height(56.dp)
                    .width(48.dp)
                    .background(color = MaterialTheme.customColorsPalette.toolbarBackground),
                onClick = addNewScreen,
                content = { Icon(Icons.Default.Add, contentDescription = null, modifier = Modifier.size(24.dp))},
            )

        }

        // The effect is keyed on Unit, so it starts once and keeps the onPageChanged captured at
        // first composition. snapshotFlow emits the current page at start and after each change.
        // distinctUntilChanged stops repeated values, so each settled page is reported once.
        LaunchedEffect(Unit) {
            snapshotFlow { pagerState.currentPage }.distinctUntilChanged().collect { page ->
                onPageChanged?.invoke(page)
            }
        }

        SpacerHeight(defaultMargin)

        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {

            val colors = ButtonDefaults.buttonColors(
                backgroundColor = MaterialTheme.customColorsPalette.buttonColorOne,
            )

            Button(
                onClick = { singleClick { deleteScreenDialog.value = true } },
                colors = colors
            ) {
                editAdditionalContentButtonContent(value, pagerState, buttonScope = this)
            }
            // The trailing margin is added only in single-pane mode.
            if(!isMultiPane) {
                SpacerWidth(defaultMargin)
            }
        }

        val backgroundColor = if (isMultiPane) MaterialTheme.customColorsPalette.artistBackgroundColor
                              else MaterialTheme.customColorsPalette.pagerBackgroundColor
        HorizontalPager(
            state = pagerState,
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight()
                .background(backgroundColor),
            pageSpacing = halfDefaultMargin,
            verticalAlignment = Alignment.Top,
        ) { page ->
            editAdditionalContentPagerContent(isMultiPane, value, textFieldColors, onContentChanged, deleteScreenDialog, removeScreen, pagerState, screenTypeList, openReorderDialog, pagerScope = this, page = page)
        }
    }
}
