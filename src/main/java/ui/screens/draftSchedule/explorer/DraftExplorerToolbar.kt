/*
 * Builds the top bar for the draft schedule explorer by passing screen state to MainTopBar and
 * supplying the bar's action content. On desktop, when the grid is visible, it adds zoom-out and
 * zoom-in controls that call GridViewModel.gridZoomed with the matching GridZoom value. When
 * searching is allowed, it also adds a search action that writes to the isSearching state, which
 * MainTopBar receives too.
 */
package ui.screens.draftSchedule.explorer

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.material.ScaffoldState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.evdevio.SearchAction
import com.evdevio.SimpleToolbarIcon
import common.gridExpandKeyTooltip
import common.gridShrinkKeyTooltip
import common.isMultiPaneUi
import di.OSPlatform
import extensions.onTouchHeld
import ui.elements.topbar.MainTopBar
import ui.screens.FestivalDay
import ui.screens.grid.GridViewModel
import ui.screens.grid.GridZoom
import ui.screens.home.HomeViewModel
import unnamed.AppScreens
import unnamed.BottomNavigationScreens

@Composable
fun DraftExplorerToolbar(
    constraints: BoxWithConstraintsScope,
    isSearchable: Boolean,
    scaffoldState: ScaffoldState,
    festivalDay: FestivalDay,
    homeViewModel: HomeViewModel,
    gridViewModel: GridViewModel,
    activeTab: BottomNavigationScreens,
    isSearching: MutableState<Boolean>
)  {
    // True in a multi-pane layout or on the Grid tab; for example, a single pane on the StageList
    // tab gives false.
    val isZoomIconShowing = isMultiPaneUi(constraints) || activeTab is BottomNavigationScreens.Grid

    // appScreens is StageList only for the StageList tab, and every other tab, Grid included, maps
    // to ScheduleEditor.
    MainTopBar(
        homeViewModel = homeViewModel,
        modifier = Modifier,
        scaffoldState = scaffoldState,
        appScreens = if (activeTab is BottomNavigationScreens.StageList)
            AppScreens.StageList else AppScreens.ScheduleEditor,
        festivalDay = festivalDay,
        isSearching = isSearching,
        isSearchable = true,
        leadingNavigationIcon = Icons.AutoMirrored.Filled.ArrowBack
    ) {
        // Both conditions must hold, so a non-desktop platform gets no zoom controls even when the
        // grid is showing.
        if (festivalDay.platform is OSPlatform.Desktop && isZoomIconShowing) {
            // Zooming is driven by holding the surrounding box; the icons themselves do nothing on click.
            Box(contentAlignment = Alignment.TopStart,
                modifier = Modifier.onTouchHeld(onEvent = { gridViewModel.gridZoomed(GridZoom.ZoomOut.value) })
            ) {
                // The description text comes from gridShrinkKeyTooltip for the current platform.
                SimpleToolbarIcon(
                    enabled = true,
                    icon = GridZoom.ZoomOut.icon,
                    contentDescription = gridShrinkKeyTooltip(festivalDay.platform),
                    onEvent = {}
                )
            }
            Box(contentAlignment = Alignment.TopStart,
                modifier = Modifier.onTouchHeld(onEvent = { gridViewModel.gridZoomed(GridZoom.ZoomIn.value) })
            ) {
                SimpleToolbarIcon(
                    enabled = true,
                    icon = GridZoom.ZoomIn.icon,
                    contentDescription = gridExpandKeyTooltip(festivalDay.platform),
                    onEvent = {}
                )
            }
        }
        // This parameter decides whether the search icon appears.
        if (isSearchable) {
            // Tapping only sets the shared state to true, and MainTopBar reads the same
            // MutableState.
            SearchAction(festivalDay.platform, onSearching = {
                isSearching.value = true
            })
        }
    }
}
