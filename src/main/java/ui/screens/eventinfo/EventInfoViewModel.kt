/*
 * On creation this view model fetches the event again by its account id, falling back to the
 * searched event. It then moves the state flow from Loading to UpgradeRequired or Loaded.
 * Notification permission is kept in its own field, so it is current whenever Loaded is built, and
 * it is copied into Loaded on each change pushed by observeNotifications. openEventClicked saves
 * the event, sets its topic subscription, makes it active, and only then emits Selected.
 */
package ui.screens.eventinfo

import cafe.adriel.voyager.core.model.ScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import coil3.PlatformContext
import common.analytics.AnalyticsLogger
import common.states.EnabledState
import data.account.ResultOf
import data.myevents.MyEventRepositoryApi
import data.publishedevents.PublishedEventRepositoryApi
import data.publishedevents.models.PublishedEvent
import data.subscriptiontopics.SubscriptionTopicsRepositoryApi
import di.MultiLogger
import di.OSPlatform
import di.StoreLauncher
import di.createNotificationPermissionRequester
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** The join page of one event: its info, the notifications switch and "Open Event". */
class EventInfoViewModel(
    private val eventInfoState: EventInfoOpenType,
    isNotificationEnabled: Boolean,
    platform: OSPlatform,
    private val myEventsApi: MyEventRepositoryApi,
    private val subscriptionTopics: SubscriptionTopicsRepositoryApi,
    private val logger: MultiLogger,
    private val storeLauncher: StoreLauncher,
    analyticsLogger: AnalyticsLogger,
    private val osPlatform: OSPlatform,
    private val publishEventApi: PublishedEventRepositoryApi,
) : ScreenModel {
    private val _eventInfoUiStateFlow = MutableStateFlow<EventInfoUiState>(EventInfoUiState.Loading)
    /**
     * The flow is exposed as a read-only StateFlow, so only this class moves the state.
     */
    val eventInfoUiStateFlow: StateFlow<EventInfoUiState> = _eventInfoUiStateFlow

    /**
     * This starts from the constructor flag and is replaced on each appNotificationsChanged call.
     */
    private var appNotificationsEnabled = isNotificationEnabled.toEnabledState()

    init {
        // screenModelScope is cancelled when the screen model is disposed, which stops a pending
        // load.
        screenModelScope.launch {
            // The when is exhaustive over the sealed open types, so adding a new type will not
            // compile until it is handled here.
            val searched = when (eventInfoState) {
                is EventInfoOpenType.SearchResult -> eventInfoState.publishedEvent
            }
            // A Success with a null result also keeps the searched event, so a failed or empty
            // reload still shows the page.
            val publishedEvent = when (val result = publishEventApi.getPublishedEvent(searched.accountId)) {
                is ResultOf.Success -> result.result ?: searched
                is ResultOf.Failure -> searched.also { logger.e("Could not reload ${searched.eventId}", result.exception) }
            }
            // Only a strictly greater minimum version requires an upgrade; an equal version loads
            // normally.
            _eventInfoUiStateFlow.value = if (publishedEvent.minimumAppVersion > osPlatform.appVersion) {
                EventInfoUiState.UpgradeRequired(publishedEvent)
            } else {
                // Loaded captures the permission state as it is now; later changes arrive through
                // appNotificationsChanged.
                EventInfoUiState.Loaded(publishedEvent, osPlatform, appNotificationsEnabled)
            }
        }
    }

    /** Whether the app may post notifications, re-read when the screen is back in front. */
    fun appNotificationsChanged(isEnabled: Boolean) {
        // The field is set first, so a change that arrives before loading finishes is still used
        // when Loaded is built.
        appNotificationsEnabled = isEnabled.toEnabledState()
        _eventInfoUiStateFlow.update {
            // Only a Loaded state is copied; Loading, UpgradeRequired and Selected pass through
            // unchanged.
            if (it is EventInfoUiState.Loaded) it.copy(isAppNotificationsEnabled = appNotificationsEnabled) else it
        }
    }

    fun openStorePage() = storeLauncher.openStorePage()

    /** Joins the event with its notifications on or off, makes it the active event and opens it. */
    fun openEventClicked(publishedEvent: PublishedEvent, isNotificationsChecked: Boolean) {
        // The four calls run in order in one coroutine, and Selected is emitted only after all of
        // them return.
        screenModelScope.launch {
            myEventsApi.addMyEvent(publishedEvent)
            if (isNotificationsChecked) {
                // The event id is passed as both arguments to subscribe, and to unsubscribe below.
                subscriptionTopics.subscribe(publishedEvent.eventId, publishedEvent.eventId)
            } else {
                subscriptionTopics.unsubscribe(publishedEvent.eventId, publishedEvent.eventId)
            }
            // The event becomes active only after it is saved and its subscription is set.
            myEventsApi.setActiveEvent(publishedEvent)
            // Selected tells the screen to open the event home.
            _eventInfoUiStateFlow.value = EventInfoUiState.Selected
        }
    }

    private fun Boolean.toEnabledState() = if (this) EnabledState.Enabled else EnabledState.Disabled
}

/** Hands the view model whether the app may post notifications now. */
fun observeNotifications(platformContext: PlatformContext, viewModel: EventInfoViewModel) =
    viewModel.appNotificationsChanged(createNotificationPermissionRequester().isNotificationsEnabled(platformContext))
