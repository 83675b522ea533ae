/*
 * Provides a search page for events. Each keystroke stores the text in saveable local state and
 * asks the view model to search. The view model's state then decides what is shown: a hint, a
 * spinner, an error, a no-results message or a result list. Rows reuse PublishedEventRow and show
 * a check icon for events already joined, taken from a second flow of joined ids. Picking a row
 * pushes that event's join page onto the navigation stack.
 */
package ui.screens.searchevents

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Search
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import cafe.adriel.voyager.core.model.rememberScreenModel
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import models.customColorsPalette
import org.koin.compose.getKoin
import ui.screens.eventinfo.JoinEventScreen
import ui.screens.initialLoading.AnimatedShambaLoading
import ui.screens.settings.PageScaffold
import ui.screens.signin.NonBrandedTextFieldColors
import ui.theme.defaultMargin

/** Find an event by name; a result opens its join page. */
class SearchEventScreen : Screen {
    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        val koin = getKoin()
        // rememberScreenModel ties the Koin instance to this screen, so the search state survives
        // recomposition.
        val viewModel = rememberScreenModel { koin.get<SearchEventViewModel>() }
        val uiState by viewModel.searchUiState.collectAsState()
        // Joined ids come from their own flow, so the check marks update after joining without
        // searching again.
        val joinedEventIds by viewModel.joinedEventIds.collectAsState()
        // rememberSaveable keeps the typed text across configuration changes.
        var searchText by rememberSaveable { mutableStateOf("") }

        PageScaffold("Find an Event") { paddingValues ->
            Column(Modifier.padding(paddingValues)) {
                // Every change, including clearing the field, calls viewModel.search at once; this
                // composable does no debouncing.
                OutlinedTextField(
                    value = searchText,
                    onValueChange = {
                        searchText = it
                        viewModel.search(it)
                    },
                    modifier = Modifier.fillMaxWidth().padding(defaultMargin),
                    placeholder = { Text("Event name") },
                    leadingIcon = { Icon(Icons.Default.Search, null) },
                    singleLine = true,
                    colors = NonBrandedTextFieldColors(),
                )
                // The local val allows the smart cast to Results.
                when (val state = uiState) {
                    SearchEventUiState.Idle -> SearchMessage("Type the name of the event you are going to")
                    SearchEventUiState.Searching -> AnimatedShambaLoading(true, "Searching")
                    SearchEventUiState.Failed -> SearchMessage("The search failed. Check your connection and try again.")
                    is SearchEventUiState.Results -> if (state.publishedEvents.isEmpty()) {
                        // The message quotes the current field text.
                        SearchMessage("No event found for \"$searchText\"")
                    } else {
                        // The list takes the space below the search field.
                        LazyColumn {
                            // Keying by eventId keeps rows stable when new results replace old
                            // ones.
                            items(state.publishedEvents, key = { it.eventId }) { publishedEvent ->
                                PublishedEventRow(publishedEvent, onClick = { navigator.push(JoinEventScreen(publishedEvent)) }) {
                                    // The check icon appears only for ids found in the joined set;
                                    // other rows have no trailing content.
                                    if (publishedEvent.eventId in joinedEventIds) {
                                        Icon(Icons.Default.CheckCircle, "Joined", tint = MaterialTheme.customColorsPalette.secondaryTextColor)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Shared styling for the hint, error and no-results texts: secondary colour with the default
 * margin.
 */
@Composable
private fun SearchMessage(text: String) {
    Text(text, modifier = Modifier.padding(defaultMargin), color = MaterialTheme.customColorsPalette.secondaryTextColor)
}
