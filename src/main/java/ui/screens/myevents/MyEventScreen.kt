/*
 * Lists the events the user has joined, with its screen model taken from Koin. It shows a loading
 * state, an empty-state text, or one row per event. Tapping a row makes that event active through
 * the view model; once isEventOpened turns true, the whole navigation stack is swapped for that
 * event's home. The bin button in each row leaves the event, and the list updates from the
 * observed flow.
 */
package ui.screens.myevents

import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import cafe.adriel.voyager.core.model.rememberScreenModel
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import models.customColorsPalette
import org.koin.compose.getKoin
import ui.screens.initialLoading.AnimatedShambaLoading
import ui.screens.searchevents.PublishedEventRow
import ui.screens.settings.PageScaffold
import ui.theme.defaultMargin

/** The events the attendee joined; a tap opens one, the bin leaves it. */
class MyEventScreen : Screen {
    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        val koin = getKoin()
        // rememberScreenModel ties the instance to this screen, so Koin is asked for it only on
        // first composition, not on every recomposition.
        val viewModel = rememberScreenModel { koin.get<MyEventViewModel>() }
        val myEvents by viewModel.myEvents.collectAsState()
        val isEventOpened by viewModel.isEventOpened.collectAsState()
        // While the flag is true, OpenNewHomeScreenFromPush is composed. Its effect is keyed on
        // Unit, so the stack swap fires once each time it enters composition.
        if (isEventOpened) {
            OpenNewHomeScreenFromPush(navigator)
        }

        PageScaffold("My Events") { paddingValues ->
            val events = myEvents
            // null means the first read has not arrived yet (stateIn starts with null). That is
            // kept apart from an empty list, which means nothing has been joined.
            when {
                events == null -> AnimatedShambaLoading(true, "Loading Events")
                events.isEmpty() -> Text(
                    "You have not joined an event yet",
                    modifier = Modifier.padding(defaultMargin),
                    color = MaterialTheme.customColorsPalette.secondaryTextColor,
                )
                else -> LazyColumn(Modifier.padding(paddingValues)) {
                    // Keying rows by eventId keeps each row attached to its event when the sorted
                    // list changes or a left event disappears.
                    items(events, key = { it.eventId }) { publishedEvent ->
                        PublishedEventRow(publishedEvent, onClick = { viewModel.openEvent(publishedEvent) }) {
                            // The bin sits in the row's trailing slot. The IconButton handles its
                            // own click, so tapping it leaves the event without opening it.
                            IconButton(onClick = { viewModel.removeEvent(publishedEvent) }) {
                                Icon(Icons.Default.Delete, "Leave event", tint = MaterialTheme.customColorsPalette.secondaryTextColor)
                            }
                        }
                    }
                }
            }
        }
    }
}
