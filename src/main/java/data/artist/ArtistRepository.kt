/*
 * Keeps the local artist cache in step with the remote. refreshArtists replaces the cache with the
 * remote lineup and reports the cached and remote versions. getArtists refreshes and then always
 * answers from the cache. Saves and deletes change the cache only after the remote has accepted
 * them. Favourites stay local only, and local database work runs on the IO dispatcher.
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

/** Live and Draft artists: remote first, cached locally. */
class ArtistRepository(
    private val local: ArtistLocalApi,
    private val remote: ArtistRemoteApi,
    private val logger: MultiLogger,
    private val settings: Settings,
) : ArtistRepositoryApi {
    override fun observeArtists(eventId: String): Flow<List<Artist>> = local.observeArtists(eventId)

    override suspend fun refreshArtists(accountId: String, eventId: String): ResultOf<CurrentVersionState> =
        when (val result = remote.getArtists(accountId, eventId)) {
            is ResultOf.Success -> withContext(Dispatchers.IO) {
                // Read before replaceArtists overwrites it, so the result compares the old cached
                // version with the new one; for example, cached 4 and remote 6 give
                // CurrentVersionState(4, 6).
                val localVersion = local.getLineupVersion(eventId)
                val (remoteVersion, artists) = result.result
                local.replaceArtists(eventId, artists, remoteVersion)
                ResultOf.Success(CurrentVersionState(localVersion, remoteVersion))
            }
            is ResultOf.Failure -> result
        }

    override suspend fun getArtists(accountId: String, eventId: String): ResultOf<List<Artist>> {
        // A failed refresh is only logged, and the cache is still returned as Success, which is
        // empty when nothing was ever cached.
        if (refreshArtists(accountId, eventId) is ResultOf.Failure) logger.w("Artists of $eventId read from the cache")
        return withContext(Dispatchers.IO) { ResultOf.Success(local.getArtists(eventId)) }
    }

    override suspend fun saveArtists(accountId: String, eventId: String, artists: List<Artist>): ResultOf<Unit> =
        remote.saveArtists(accountId, eventId, artists).also {
            if (it is ResultOf.Success) withContext(Dispatchers.IO) { local.saveArtists(artists) }
        }

    override suspend fun deleteArtist(accountId: String, eventId: String, artistId: String): ResultOf<Unit> =
        remote.deleteArtist(accountId, eventId, artistId).also {
            // The cached row is removed only after the remote delete succeeds.
            if (it is ResultOf.Success) withContext(Dispatchers.IO) { local.deleteArtist(artistId, eventId) }
        }

    override suspend fun writeLineupExport(festivalExport: FestivalExport): ResultOf<Unit> = remote.writeLineupExport(festivalExport)

    override fun observeFavorites(eventId: String): Flow<Map<String, FavoriteState>> = local.observeFavorites(eventId)

    override suspend fun toggleFavorite(performanceId: String, eventId: String): Boolean =
        withContext(Dispatchers.IO) { local.toggleFavorite(performanceId, eventId) }

    override suspend fun setFavoriteRank(performanceId: String, eventId: String, rank: FavoriteRank) =
        withContext(Dispatchers.IO) { local.setFavoriteRank(performanceId, eventId, rank) }
}
