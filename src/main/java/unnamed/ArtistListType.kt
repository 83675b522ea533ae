package unnamed

/** Which list a performance row is in, and so whether it shows its stage and its day. */
sealed class ArtistListType(val isShowStage: Boolean, val isShowDayOfWeek: Boolean) {
    data object Time : ArtistListType(true, false)
    data object Stage : ArtistListType(false, false)
    data class Artist(val isShowDay: Boolean) : ArtistListType(true, isShowDay)
    data object Publishing : ArtistListType(true, true)
    data object DraftLineupPublishing : ArtistListType(true, true)
    data object EditingConflicts : ArtistListType(true, true)
    data object EditingSwap : ArtistListType(true, true)
}
