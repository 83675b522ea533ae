package data.artist

import common.states.FavoriteRank
import common.states.FavoriteState
import data.artist.model.Artist
import kotlinx.coroutines.flow.Flow

interface ArtistLocalApi {
    fun observeArtists(eventId: String): Flow<List<Artist>>

    fun getArtists(eventId: String): List<Artist>

    /** The lineup version cached with the artists, 0 when none is. */
    fun getLineupVersion(eventId: String): Long

    /** Replaces all of the event's artists and records the lineup version. */
    fun replaceArtists(eventId: String, artists: List<Artist>, version: Long)

    fun saveArtists(artists: List<Artist>)

    fun deleteArtist(artistId: String, eventId: String)

    fun observeFavorites(eventId: String): Flow<Map<String, FavoriteState>>

    fun toggleFavorite(performanceId: String, eventId: String): Boolean

    fun setFavoriteRank(performanceId: String, eventId: String, rank: FavoriteRank)
}
