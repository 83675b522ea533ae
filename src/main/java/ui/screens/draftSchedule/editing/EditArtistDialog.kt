/*
 * Holds the artist form as local text, seeded from the artist, and turns it into the values that
 * the view model's saveArtist takes. Genres are edited as one comma-separated line and social
 * links as one per line; on Save both are split, trimmed, and any empty entries are dropped. The
 * image goes through EditableImage, and its errors show below it until a new image is picked. Save
 * needs a non-blank name and no save in progress.
 */
package ui.screens.draftSchedule.editing

import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import data.artist.model.Artist
import di.CroppableImage
import models.customColorsPalette
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.draft_add_artist
import myapplication.shared.generated.resources.draft_artist_description
import myapplication.shared.generated.resources.draft_artist_genres
import myapplication.shared.generated.resources.draft_artist_image
import myapplication.shared.generated.resources.draft_artist_name
import myapplication.shared.generated.resources.draft_artist_socials
import myapplication.shared.generated.resources.draft_edit_artist
import myapplication.shared.generated.resources.editing_pick_image_empty_no_webp
import myapplication.shared.generated.resources.editing_pick_image_not_empty_no_webp
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.stringResource
import ui.screens.draftSchedule.DraftViewModel
import ui.screens.draftSchedule.EditorActionState

/** Adds an artist (artist null) or edits its name, genres, description, social links and image. */
@Composable
fun EditArtistDialog(draftViewModel: DraftViewModel, artist: Artist?, isProcessing: Boolean) {
    // Keyed on artist, so opening another artist, or switching to adding a new one, resets every
    // field, while typed text survives recomposition.
    var name by remember(artist) { mutableStateOf(artist?.name ?: "") }
    // The list is shown as one line: ["Rock", "Indie"] becomes "Rock, Indie".
    var genres by remember(artist) { mutableStateOf(artist?.genreList?.joinToString(", ") ?: "") }
    var description by remember(artist) { mutableStateOf(artist?.description ?: "") }
    var socials by remember(artist) { mutableStateOf(artist?.socialList?.joinToString("\n") ?: "") }
    var image by remember(artist) { mutableStateOf(ImageType.from(artist?.imageUrl, null)) }
    // Keeps the resource, not the text, so the message is resolved when it is shown.
    var imageError by remember(artist) { mutableStateOf<StringResource?>(null) }
    // Save trims the name and description. Genres typed as "Rock, , Indie " are saved as ["Rock",
    // "Indie"], and blank social lines are dropped. Save only calls saveArtist; the dialog does
    // not close itself here.
    DraftEditDialog(
        title = stringResource(if (artist == null) Res.string.draft_add_artist else Res.string.draft_edit_artist),
        isSaveEnabled = name.isNotBlank() && !isProcessing,
        onSave = {
            draftViewModel.saveArtist(
                artist, name.trim(), genres.split(",").map { it.trim() }.filter { it.isNotEmpty() }, description.trim(),
                socials.lines().map { it.trim() }.filter { it.isNotEmpty() }, image
            )
        },
        onDismiss = { draftViewModel.openEditor(EditorActionState.None) },
    ) {
        DraftTextField(name, Res.string.draft_artist_name) { name = it }
        DraftTextField(genres, Res.string.draft_artist_genres) { genres = it }
        // Description and social links are multi-line; each line of socials becomes one entry on
        // Save.
        DraftTextField(description, Res.string.draft_artist_description, singleLine = false) { description = it }
        DraftTextField(socials, Res.string.draft_artist_socials, singleLine = false) { socials = it }
        // Artist images are not croppable, so the cropper never opens and onCropChanged has
        // nothing to do. Picks are limited to jpg, jpeg and png.
        EditableImage(
            isBanner = false,
            fieldName = Res.string.draft_artist_image,
            imageType = image,
            imageSize = ImageSize.Small,
            backgroundColor = MaterialTheme.customColorsPalette.artistBackgroundColor,
            pickImageTextEmpty = Res.string.editing_pick_image_empty_no_webp,
            pickImageTextNotEmpty = Res.string.editing_pick_image_not_empty_no_webp,
            croppableImage = CroppableImage.NotCroppable,
            supportedFormats = listOf("jpg", "jpeg", "png"),
            onCropChanged = {},
            onError = { imageError = it },
            onSelect = {
                image = it
                imageError = null
            },
        )
        // Stays visible until onSelect clears it, which happens when a usable image is picked or
        // the image is removed.
        imageError?.let { Text(stringResource(it), color = MaterialTheme.customColorsPalette.conflictColor) }
    }
}
