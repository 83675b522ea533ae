package ui.screens.draftSchedule

/**
 * What the draft section opens on: the schedule editor, the review before publishing the live
 * app, or the website's draft lineup. key is its form passed between screens.
 */
sealed class DirectToPublishingType(val key: String) {
    data object NotPublishing : DirectToPublishingType("NotPublishing")
    data object LivePublishing : DirectToPublishingType("LivePublishing")
    data object DraftLineupPublishing : DirectToPublishingType("DraftLineupPublishing")

    companion object {
        fun fromKey(key: String): DirectToPublishingType =
            listOf(NotPublishing, LivePublishing, DraftLineupPublishing).first { it.key == key }
    }
}
