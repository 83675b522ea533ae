/*
 * Draws an account's banner and icon as one clickable header. The outer box enables its click only
 * for an admin or owner. Each image slot goes through PreviewImage, which chooses between the
 * loaded picture, an add-photo icon, or an empty box in the toolbar color.
 */
package ui.screens.accountoverview.account

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddPhotoAlternate
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import models.customColorsPalette
import ui.theme.halfDefaultMargin

/**
 * The account's banner with its icon over the lower left corner. An admin or owner opens the
 * account editor by clicking them; a missing image shows an "add image" placeholder to them.
 */
@Composable
fun AccountImagePreviews(
    isAdminOrOwner: Boolean,
    bannerImageUrl: String,
    iconImageUrl: String,
    onPreviewsClicked: () -> Unit,
) {
    // The 160 dp box is taller than the 120 dp banner. The bottom-aligned 80 dp icon spans 80 to
    // 160 dp, so it overlaps the banner's lower 40 dp and hangs 40 dp below it.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(160.dp)
            .clickable(enabled = isAdminOrOwner, onClick = onPreviewsClicked),
    ) {
        PreviewImage(
            isAdminOrOwner,
            bannerImageUrl,
            Modifier.fillMaxWidth().height(120.dp).clip(RoundedCornerShape(8.dp)),
        )
        PreviewImage(
            isAdminOrOwner,
            iconImageUrl,
            Modifier.align(Alignment.BottomStart).padding(start = halfDefaultMargin).size(80.dp).clip(RoundedCornerShape(8.dp)),
        )
    }
}

@Composable
private fun PreviewImage(isAdminOrOwner: Boolean, url: String, modifier: Modifier) {
    Box(
        modifier = modifier.background(MaterialTheme.customColorsPalette.toolbarBackground),
        contentAlignment = Alignment.Center,
    ) {
        // A blank URL counts as missing: "" and "  " both skip loading. Admins or owners then see
        // the add-photo icon, and anyone else sees only the tinted background.
        if (url.isNotBlank()) {
            // Crop fills the slot without distortion and cuts off whatever exceeds the slot's
            // aspect ratio. The caller's clip rounds the corners of both the image and the
            // background.
            AsyncImage(model = url, contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        } else if (isAdminOrOwner) {
            Icon(Icons.Filled.AddPhotoAlternate, contentDescription = null, tint = MaterialTheme.customColorsPalette.secondaryTextColor)
        }
    }
}
