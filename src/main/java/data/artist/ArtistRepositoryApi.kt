package data.artist

import common.states.FavoriteRank
import common.states.FavoriteState
import data.account.ResultOf
import data.artist.model.Artist
import data.webexport.FestivalExport
import kotlinx.coroutines.flow.Flow

/**
 * An event's artists (with their performances) and the attendee's favourites, for one content
 * source: Live from the web export, Draft from Firestore, Demo from the demo database only. All
 * are cached in that source's database.
 */
interface ArtistRepositoryApi {
    /** The cached artists, emitted again on each change. */
    fun observeArtists(eventId: String): Flow<List<Artist>>

    /** Replaces the cache from the remote; the version state is the cached lineup's before and the remote's. */
    suspend fun refreshArtists(accountId: String, eventId: String): ResultOf<CurrentVersionState>

    /** Refreshes, then gives the cached artists (also when the remote cannot be reached). */
    suspend fun getArtists(accountId: String, eventId: String): ResultOf<List<Artist>>

    /** Saves the artists whole (their performances included). */
    suspend fun saveArtists(accountId: String, eventId: String, artists: List<Artist>): ResultOf<Unit>

    suspend fun deleteArtist(accountId: String, eventId: String, artistId: String): ResultOf<Unit>

    /** Writes the event's website export. */
    suspend fun writeLineupExport(festivalExport: FestivalExport): ResultOf<Unit>

    /** The event's favourite performances by id. */
    fun observeFavorites(eventId: String): Flow<Map<String, FavoriteState>>

    /** Returns whether the performance is now a favourite. */
    suspend fun toggleFavorite(performanceId: String, eventId: String): Boolean

    suspend fun setFavoriteRank(performanceId: String, eventId: String, rank: FavoriteRank)
}
