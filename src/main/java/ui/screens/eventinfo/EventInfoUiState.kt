package ui.screens.eventinfo

import common.states.EnabledState
import data.publishedevents.models.PublishedEvent
import di.OSPlatform

sealed class EventInfoUiState {
    data object Loading : EventInfoUiState()

    data class Loaded(
        val publishedEvent: PublishedEvent,
        val osPlatform: OSPlatform,
        val isAppNotificationsEnabled: EnabledState,
    ) : EventInfoUiState()

    /** The event needs a newer app than this one (OSPlatform.appVersion). */
    data class UpgradeRequired(val publishedEvent: PublishedEvent) : EventInfoUiState()

    /** The event was joined and made the active one: the event home opens. */
    data object Selected : EventInfoUiState()
}
