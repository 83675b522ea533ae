/*
 * Caches one content source's artists and the attendee's favourite performances in SQLDelight
 * tables. It also records which lineup version the artist cache holds, under a key made from the
 * source name and the event id. replaceArtists rewrites an event's artists and that version
 * together, while saveArtists only inserts rows. The observe methods re-query on each table change
 * and map the rows to domain types on the IO dispatcher.
 */
package data.artist

import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToList
import com.evdevio.database.ArtistQueries
import com.evdevio.database.CurrentVersionStateQueries
import com.evdevio.database.FavoritePerformanceLocal
import com.evdevio.database.FavoritePerformanceQueries
import com.russhwolf.settings.Settings
import common.states.FavoriteRank
import common.states.FavoriteState
import data.artist.model.Artist
import data.artist.model.mapToDomain
import di.ContentSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class ArtistLocalSource(
    private val artistQueries: ArtistQueries,
    private val favoritePerformanceQueries: FavoritePerformanceQueries,
    private val currentDatabaseVersionQueries: CurrentVersionStateQueries,
    private val settings: Settings,
    private val contentSource: ContentSource,
) : ArtistLocalApi {
    // The version table is shared by all content sources and the year data: the lineup's row has its own key.
    private fun versionKey(eventId: String) = "${contentSource.named}_artists_$eventId"

    override fun observeArtists(eventId: String): Flow<List<Artist>> =
        artistQueries.selectByEvent(eventId).asFlow().mapToList(Dispatchers.IO).map { list -> list.map { it.mapToDomain() } }

    override fun getArtists(eventId: String): List<Artist> =
        artistQueries.selectByEvent(eventId).executeAsList().map { it.mapToDomain() }

    /**
     * Reads 0 when replaceArtists has never run for this source and event.
     */
    override fun getLineupVersion(eventId: String): Long =
        currentDatabaseVersionQueries.select(versionKey(eventId)).executeAsOneOrNull()?.version ?: 0L

    /**
     * The delete, the inserts and the version write run in one transaction, so a failure part way
     * through keeps the old artists and version.
     */
    override fun replaceArtists(eventId: String, artists: List<Artist>, version: Long) = artistQueries.transaction {
        // Clearing first removes artists that are missing from the new list. For example, two
        // entries for one artist with performances [p1] and [p2] become one row with [p1, p2], and
        // its other fields come from the first entry.
        artistQueries.deleteByEvent(eventId)
        // An artist may come as several entries (one per performance): one row holds them all.
        artists.groupBy { it.artistId }.values.forEach { entries ->
            artistQueries.insert(entries.first().copy(performanceList = entries.flatMap { it.performanceList }).mapToLocal())
        }
        currentDatabaseVersionQueries.insert(versionKey(eventId), version)
    }

    /**
     * Unlike replaceArtists, this deletes nothing, merges no entries and leaves the lineup version
     * unchanged.
     */
    override fun saveArtists(artists: List<Artist>) = artistQueries.transaction {
        artists.forEach { artistQueries.insert(it.mapToLocal()) }
    }

    override fun deleteArtist(artistId: String, eventId: String) {
        artistQueries.delete(artistId, eventId)
    }

    /**
     * Every stored row counts as a favourite. A null rank gives Favorite(null), and a rank text
     * that is not a FavoriteRank name makes valueOf throw.
     */
    override fun observeFavorites(eventId: String): Flow<Map<String, FavoriteState>> =
        favoritePerformanceQueries.selectByEvent(eventId).asFlow().mapToList(Dispatchers.IO).map { list ->
            list.associate { favorite ->
                favorite.performanceId to FavoriteState.Favorite(favorite.favoriteRank?.let { FavoriteRank.valueOf(it) })
            }
        }

    override fun toggleFavorite(performanceId: String, eventId: String): Boolean =
        favoritePerformanceQueries.toggle(performanceId, eventId)

    override fun setFavoriteRank(performanceId: String, eventId: String, rank: FavoriteRank) {
        // Stores the rank by its enum name, which observeFavorites reads back with valueOf.
        // Because any row counts as a favourite, this also marks the performance as one.
        favoritePerformanceQueries.insert(FavoritePerformanceLocal(performanceId, eventId, rank.name))
    }
}
