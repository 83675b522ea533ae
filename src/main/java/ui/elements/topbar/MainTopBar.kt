/*
 * Draws the event's top app bar from the caller's state. Its colour and the drawer hint come from
 * festivalDay. Search text and day or all-artists choices are sent to homeViewModel. The
 * caller-owned isSearching flag switches the title between the day dropdown and a search field,
 * and only that field's close icon resets the flag. Actions are supplied by the caller and placed
 * unchanged.
 */
package ui.elements.topbar

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.AppBarDefaults
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.ScaffoldState
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Menu
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import common.getUiColor
import kotlinx.coroutines.launch
import models.customColorsPalette
import org.jetbrains.compose.resources.ExperimentalResourceApi
import ui.elements.WigglingFirstTimeIcon
import ui.screens.FestivalDay
import ui.screens.home.HomeViewModel
import unnamed.AppScreens

/**
 * The event's top bar: the day choice as title (the search field while searching), the menu icon
 * opening the drawer (it wiggles until the drawer was opened once) or a back icon, then actions.
 */
@OptIn(ExperimentalResourceApi::class)
@Composable
fun MainTopBar(
    homeViewModel: HomeViewModel,
    modifier: Modifier,
    scaffoldState: ScaffoldState,
    appScreens: AppScreens,
    festivalDay: FestivalDay,
    isSearching: MutableState<Boolean>,
    isSearchable: Boolean,
    leadingNavigationIcon: ImageVector,
    actions: @Composable RowScope.() -> Unit,
) {
    // The scope lets a click call drawerState.open, which suspends.
    val scope = rememberCoroutineScope()
    // currentOrThrow throws when no Voyager Navigator encloses this bar, so it must be composed
    // inside one.
    val navigator = LocalNavigator.currentOrThrow
    val iconColor = MaterialTheme.customColorsPalette.toolbarIconColors
    // The colour comes from festivalDay.getUiColor given the palette's toolbar background.
    // Elevation drops to 0 only on StageList.
    TopAppBar(
        modifier = modifier,
        backgroundColor = festivalDay.getUiColor(MaterialTheme.customColorsPalette.toolbarBackground),
        elevation = if (appScreens is AppScreens.StageList) 0.dp else AppBarDefaults.TopAppBarElevation,
        navigationIcon = {
            if (leadingNavigationIcon == Icons.Filled.Menu) {
                // The leading icon is chosen by comparing against Icons.Filled.Menu; any other
                // vector becomes a back button. The wiggle stops once festivalDay.hasOpenedDrawer
                // is true, and this bar never sets that flag itself.
                WigglingFirstTimeIcon(
                    isEnabled = true,
                    icon = leadingNavigationIcon,
                    tint = iconColor,
                    onClick = { scope.launch { scaffoldState.drawerState.open() } },
                    hasBeenClicked = festivalDay.hasOpenedDrawer,
                )
            } else {
                // Back pops the Voyager navigator's current screen.
                IconButton(onClick = { navigator.pop() }) { Icon(leadingNavigationIcon, null, tint = iconColor) }
            }
        },
        title = {
            if (isSearchable && isSearching.value) {
                // The text is remembered inside the search branch only, so it is forgotten when
                // search closes, and reopening starts empty.
                var text by remember { mutableStateOf("") }
                // Each keystroke sends the full current text to homeViewModel.search. The close
                // icon clears the flag and searches for an empty string, so results reset
                // together.
                TextField(
                    value = text,
                    onValueChange = {
                        text = it
                        homeViewModel.search(it)
                    },
                    placeholder = { Text("Artist, genre or stage", color = MaterialTheme.customColorsPalette.secondaryTextColor) },
                    singleLine = true,
                    colors = TextFieldDefaults.textFieldColors(textColor = iconColor, backgroundColor = Color.Transparent),
                    trailingIcon = {
                        IconButton(onClick = {
                            isSearching.value = false
                            homeViewModel.search("")
                        }) { Icon(Icons.Filled.Close, "Close search", tint = iconColor) }
                    },
                )
            } else {
                // The view-model methods are passed as references. isArtistScreen is true only for
                // the Artists screen.
                DayDropDown(
                    isArtistScreen = appScreens is AppScreens.Artists,
                    festivalDay = festivalDay,
                    festivalDayChanged = homeViewModel::selectDay,
                    allArtistsChosen = homeViewModel::selectAllArtists,
                    onDayForcedOpen = homeViewModel::dayForcedOpenHandled,
                )
            }
        },
        actions = actions,
    )
}
