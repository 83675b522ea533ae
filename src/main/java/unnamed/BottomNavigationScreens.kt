/*
 * Defines the fixed set of event home tabs, each pairing a title string resource with a Material
 * filled icon. Each tab is a data object, so callers can match on them exhaustively.
 */
package unnamed

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccessTime
import androidx.compose.material.icons.filled.GridOn
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.ViewColumn
import androidx.compose.ui.graphics.vector.ImageVector
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.home_tab_artists_title
import myapplication.shared.generated.resources.home_tab_grid_title
import myapplication.shared.generated.resources.home_tab_stages_title
import myapplication.shared.generated.resources.home_tab_time_title
import org.jetbrains.compose.resources.StringResource

/** The event home's tabs: the day's performances by time, by stage, as a grid, or by artist. */
sealed class BottomNavigationScreens(val title: StringResource, val icon: ImageVector) {
    /**
     * Titles are Compose resources, not strings, so they must be resolved through the resources
     * API, for example inside a composition, before they can be shown.
     */
    data object Time : BottomNavigationScreens(Res.string.home_tab_time_title, Icons.Filled.AccessTime)
    data object StageList : BottomNavigationScreens(Res.string.home_tab_stages_title, Icons.Filled.ViewColumn)
    data object Grid : BottomNavigationScreens(Res.string.home_tab_grid_title, Icons.Filled.GridOn)
    data object Artists : BottomNavigationScreens(Res.string.home_tab_artists_title, Icons.Filled.People)
}
