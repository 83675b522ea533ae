/*
 * Searches published events by name as the text changes, waiting 300 ms before each query, and
 * exposes the outcome as a four-state flow. Each call to search cancels the previous search,
 * whether it is still waiting or already running, so only the latest text can set the state. Blank
 * text returns to Idle without calling the repository. The ids of events this device has joined
 * are a separate flow, which the screen can use to mark joined results.
 */
package ui.screens.searchevents

import cafe.adriel.voyager.core.model.ScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import com.russhwolf.settings.Settings
import data.account.ResultOf
import data.myevents.MyEventRepositoryApi
import data.publishedevents.PublishedEventRepositoryApi
import data.publishedevents.models.PublishedEvent
import di.MultiLogger
import di.OSPlatform
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Idle means there is no query, Searching means a repository call is in flight, and Failed means
 * that call failed and was logged.
 */
sealed class SearchEventUiState {
    data object Idle : SearchEventUiState()
    data object Searching : SearchEventUiState()
    data class Results(val publishedEvents: List<PublishedEvent>) : SearchEventUiState()
    data object Failed : SearchEventUiState()
}

/** Finds published events by name as the attendee types. */
class SearchEventViewModel(
    settings: Settings,
    private val logger: MultiLogger,
    private val publishEventApi: PublishedEventRepositoryApi,
    myEventRepositoryApi: MyEventRepositoryApi,
    osPlatform: OSPlatform,
) : ScreenModel {
    private val _searchUiState = MutableStateFlow<SearchEventUiState>(SearchEventUiState.Idle)
    val searchUiState: StateFlow<SearchEventUiState> = _searchUiState

    /** The joined events' ids, marked in the results. */
    val joinedEventIds: StateFlow<Set<String>> = myEventRepositoryApi.observeMyEvents()
        .map { events -> events.map { it.eventId }.toSet() }
        .stateIn(screenModelScope, SharingStarted.Eagerly, emptySet())

    /**
     * Holds the single search coroutine in flight; search replaces it on each call.
     */
    private var searchJob: Job? = null

    fun search(searchText: String) {
        // Cancelling first stops a search that is still in its delay from ever touching the state.
        // For example, typing "ro" and then "roc" within 300 ms queries only "roc".
        searchJob?.cancel()
        if (searchText.isBlank()) {
            // Set after the cancel, so results from an older search can't overwrite Idle once the
            // field is cleared.
            _searchUiState.value = SearchEventUiState.Idle
            return
        }
        searchJob = screenModelScope.launch {
            // Searches once typing pauses.
            delay(300)
            // Searching is only shown once the pause has passed, so fast typing doesn't make it
            // flicker on each key.
            _searchUiState.value = SearchEventUiState.Searching
            _searchUiState.value = when (val result = publishEventApi.searchPublishedEvents(searchText)) {
                is ResultOf.Success -> SearchEventUiState.Results(result.result)
                is ResultOf.Failure -> SearchEventUiState.Failed.also {
                    // The screen sees only Failed, and the exception goes to the log.
                    logger.e("Event search failed", result.exception)
                }
            }
        }
    }
}
