/*
 * Builds an Artist from the editor's fields and stores it through the artist repository under the
 * account and the event year. A newly picked file is uploaded first, and its pixel size is read
 * from the bytes. A kept URL reuses the original's stored size, and no image means an empty URL
 * with size 0×0. An existing artist keeps its id, its performances and its notification flag, and
 * its version goes up by one. A new artist gets a random id and version 1. Failures return a
 * string resource for the dialog instead of throwing.
 */
package ui.screens.draftSchedule.editing

import com.russhwolf.settings.Settings
import common.ImageUploader
import common.randomUUID
import data.account.ResultOf
import data.account.model.Account
import data.account.model.YearData
import data.artist.ArtistRepositoryApi
import data.artist.model.Artist
import di.MultiLogger
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.error_generic_message
import myapplication.shared.generated.resources.error_uploading_image_message
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.skia.Image
import ui.screens.draftSchedule.DirectToPublishingType

/** Adds and edits the draft's artists; their images go to the image store first. */
class EditArtistSubViewModel(
    directToPublishingType: DirectToPublishingType,
    private val imageUploader: ImageUploader,
    private val artistRepository: ArtistRepositoryApi,
    private val logger: MultiLogger,
    settings: Settings,
    private val eventYear: YearData,
    private val account: Account,
) {
    /**
     * Saves the artist (a new one when original is null) with a newer version, keeping its
     * performances. Returns the message to show when it failed, null once saved.
     */
    suspend fun saveArtist(
        original: Artist?,
        name: String,
        genreList: List<String>,
        description: String,
        socialList: List<String>,
        image: ImageType,
    ): StringResource? {
        // The upload gives the stored URL. The bytes are decoded only to read the width and
        // height, and use() closes the Skia image afterwards. A failed upload returns before
        // anything is saved.
        val (imageUrl, width, height) = when (image) {
            is ImageType.File -> when (val upload = imageUploader.uploadImage(image, account.accountId, ARTIST_IMAGE_FOLDER)) {
                is ResultOf.Success -> Image.makeFromEncoded(image.bytes).use { Triple(upload.result, it.width, it.height) }
                is ResultOf.Failure -> return Res.string.error_uploading_image_message
            }
            is ImageType.URL -> Triple(image.url, original?.imageWidth ?: 0, original?.imageHeight ?: 0)
            ImageType.None -> Triple("", 0, 0)
        }
        // Editing an artist at version 3 saves version 4. A new artist is saved as version 1.
        val artist = Artist(
            artistId = original?.artistId ?: randomUUID(),
            eventId = eventYear.eventId,
            eventYear = eventYear.year,
            version = (original?.version ?: 0) + 1,
            name = name,
            description = description,
            imageUrl = imageUrl,
            imageWidth = width,
            imageHeight = height,
            genreList = genreList,
            socialList = socialList,
            performanceList = original?.performanceList ?: emptyList(),
            isSendNotifications = original?.isSendNotifications ?: false,
        )
        // The artist is saved as a one-element list. A failure is logged with the artist's name
        // and shown to the user as the generic error message.
        return when (val saved = artistRepository.saveArtists(account.accountId, eventYear.eventId, listOf(artist))) {
            is ResultOf.Success -> null
            is ResultOf.Failure -> Res.string.error_generic_message.also { logger.e("Saving artist $name failed", saved.exception) }
        }
    }

    private companion object {
        /**
         * The folder passed to the uploader for artist images.
         */
        const val ARTIST_IMAGE_FOLDER = "artists"
    }
}
