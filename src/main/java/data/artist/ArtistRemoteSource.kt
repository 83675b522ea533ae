/*
 * Fetches and stores an event's artists for the Live and Draft content sources. Live reads go
 * through FestivalExportRemoteSource and take the lineup version from the export's artistVersion.
 * Every other source reads the Firestore artists collection. Saves and deletes always go to
 * Firestore, whatever the source. Each Firestore call and each export conversion runs through
 * call, which logs a thrown exception with the source name and returns it as a Failure.
 */
package data.artist

import common.ImageUploader
import data.account.ResultOf
import data.artist.model.Artist
import data.artist.model.ArtistNetwork
import data.festivalexport.FestivalExportRemoteSource
import data.webexport.FestivalExport
import dev.gitlive.firebase.firestore.FirebaseFirestore
import di.ContentSource
import di.MultiLogger

/**
 * Live artists come from the event's web export; Draft artists are Firestore documents
 * accounts/{accountId}/events/{eventId}/artists/{artistId}.
 */
class ArtistRemoteSource(
    private val firebaseFirestore: FirebaseFirestore,
    private val logger: MultiLogger,
    private val contentSource: ContentSource,
    private val imageUploader: ImageUploader,
    private val remoteDataSource: FestivalExportRemoteSource,
) : ArtistRemoteApi {
    private fun artists(accountId: String, eventId: String) =
        firebaseFirestore.collection("accounts/$accountId/events/$eventId/artists")

    override suspend fun getArtists(accountId: String, eventId: String): ResultOf<Pair<Long, List<Artist>>> =
        if (contentSource is ContentSource.Live) {
            // A failed export fetch is passed on unchanged and is not logged here; converting a
            // fetched export goes through call, so a bad export also becomes a Failure.
            when (val export = remoteDataSource.getFestivalExport(accountId, eventId)) {
                is ResultOf.Success -> call("export") { export.result.artistVersion.toLong() to export.result.toArtistList() }
                is ResultOf.Failure -> export
            }
        } else {
            call("get $eventId") {
                // The lineup version is the highest version on any artist document, or 0 for an
                // event without artists; for example, versions 3, 7 and 5 give 7.
                val artists = artists(accountId, eventId).get().documents.map { it.data<ArtistNetwork>().mapToDomain() }
                (artists.maxOfOrNull { it.version } ?: 0L) to artists
            }
        }

    override suspend fun saveArtists(accountId: String, eventId: String, artists: List<Artist>): ResultOf<Unit> = call("save $eventId") {
        // All documents go into one batch and are committed together; each is set by its artistId,
        // so it replaces the whole document.
        val batch = firebaseFirestore.batch()
        artists.forEach { batch.set(artists(accountId, eventId).document(it.artistId), it.mapToFirestore()) }
        batch.commit()
    }

    override suspend fun deleteArtist(accountId: String, eventId: String, artistId: String): ResultOf<Unit> = call("delete $artistId") {
        artists(accountId, eventId).document(artistId).delete()
    }

    override suspend fun writeLineupExport(festivalExport: FestivalExport): ResultOf<Unit> =
        remoteDataSource.putFestivalExport(festivalExport)

    private suspend fun <T> call(action: String, block: suspend () -> T): ResultOf<T> = try {
        ResultOf.Success(block())
    } catch (e: Exception) {
        logger.e("Artist ${contentSource.named} $action failed", e)
        ResultOf.Failure(e)
    }
}
