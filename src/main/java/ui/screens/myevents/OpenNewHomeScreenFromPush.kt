package ui.screens.myevents

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import cafe.adriel.voyager.navigator.Navigator
import ui.screens.home.HomeScreen

/** Opens the event home of the active event (the settings keys) in place of the whole stack, which it keeps to go back to. */
@Composable
fun OpenNewHomeScreenFromPush(navigator: Navigator) {
    LaunchedEffect(Unit) {
        navigator.replaceAll(HomeScreen(navigator.items))
    }
}
