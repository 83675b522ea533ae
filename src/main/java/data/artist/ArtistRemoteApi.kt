/*
 * Reads and writes an event's artists and its web export on the remote side. Each call reports
 * errors as ResultOf rather than throwing.
 */
package data.artist

import data.account.ResultOf
import data.artist.model.Artist
import data.webexport.FestivalExport

interface ArtistRemoteApi {
    /** The lineup version and the artists. */
    suspend fun getArtists(accountId: String, eventId: String): ResultOf<Pair<Long, List<Artist>>>

    suspend fun saveArtists(accountId: String, eventId: String, artists: List<Artist>): ResultOf<Unit>

    suspend fun deleteArtist(accountId: String, eventId: String, artistId: String): ResultOf<Unit>

    suspend fun writeLineupExport(festivalExport: FestivalExport): ResultOf<Unit>
}
