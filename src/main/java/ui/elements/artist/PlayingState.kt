package ui.elements.artist

import kotlinx.datetime.Instant

sealed class PlayingState {
    data object Playing : PlayingState()
    data object NotPlaying : PlayingState()

    companion object {
        /** Playing from the start (inclusive) to the end (exclusive). */
        fun getPlayingState(now: Instant, startTime: Instant, endTime: Instant): PlayingState =
            if (now >= startTime && now < endTime) Playing else NotPlaying
    }
}
