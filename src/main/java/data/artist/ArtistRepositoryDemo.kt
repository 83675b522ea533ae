/*
 * Runs the artist repository on the demo database alone, with every call going to ArtistLocalApi
 * on the IO dispatcher. Each ResultOf call returns Success, except writeLineupExport, which always
 * fails. refreshArtists has nothing to fetch, so it reports the cached lineup version as both the
 * old and the new version.
 */
package data.artist

import com.russhwolf.settings.Settings
import common.states.FavoriteRank
import common.states.FavoriteState
import data.account.ResultOf
import data.artist.model.Artist
import data.webexport.FestivalExport
import di.MultiLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext

/** Demo artists live only in the demo database. */
class ArtistRepositoryDemo(
    private val local: ArtistLocalApi,
    private val logger: MultiLogger,
    private val settings: Settings,
) : ArtistRepositoryApi {
    override fun observeArtists(eventId: String): Flow<List<Artist>> = local.observeArtists(eventId)

    /**
     * With no version cached, this gives CurrentVersionState(0, 0), which reads as no change.
     */
    override suspend fun refreshArtists(accountId: String, eventId: String): ResultOf<CurrentVersionState> =
        withContext(Dispatchers.IO) { local.getLineupVersion(eventId).let { ResultOf.Success(CurrentVersionState(it, it)) } }

    /**
     * There is no refresh step, because the cache is the demo's only copy.
     */
    override suspend fun getArtists(accountId: String, eventId: String): ResultOf<List<Artist>> =
        withContext(Dispatchers.IO) { ResultOf.Success(local.getArtists(eventId)) }

    /**
     * Only inserts rows; the cached lineup version stays as it was.
     */
    override suspend fun saveArtists(accountId: String, eventId: String, artists: List<Artist>): ResultOf<Unit> =
        withContext(Dispatchers.IO) { ResultOf.Success(local.saveArtists(artists)) }

    override suspend fun deleteArtist(accountId: String, eventId: String, artistId: String): ResultOf<Unit> =
        withContext(Dispatchers.IO) { ResultOf.Success(local.deleteArtist(artistId, eventId)) }

    /**
     * The caller gets a Failure to handle, not a thrown exception.
     */
    override suspend fun writeLineupExport(festivalExport: FestivalExport): ResultOf<Unit> {
        logger.w("Demo mode has no website export")
        return ResultOf.Failure(UnsupportedOperationException("The demo has no website export"))
    }

    override fun observeFavorites(eventId: String): Flow<Map<String, FavoriteState>> = local.observeFavorites(eventId)

    override suspend fun toggleFavorite(performanceId: String, eventId: String): Boolean =
        withContext(Dispatchers.IO) { local.toggleFavorite(performanceId, eventId) }

    override suspend fun setFavoriteRank(performanceId: String, eventId: String, rank: FavoriteRank) =
        withContext(Dispatchers.IO) { local.setFavoriteRank(performanceId, eventId, rank) }
}
