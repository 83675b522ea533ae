/*
 * DrawerItem draws a full-width row, at least 60dp tall, with an icon and a secondary-colored
 * label. Its whole area calls onClick. FindAnotherEventLabel emits an icon and a label with no
 * container of its own.
 */
package ui.screens.drawer

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import models.customColorsPalette
import ui.theme.defaultMargin

/** One clickable row of the drawer's middle part. */
@Composable
fun DrawerItem(icon: ImageVector, text: String, onClick: () -> Unit) {
    // clickable comes before padding, so the padded edges are tappable too. The minimum height
    // keeps the touch target at least 60dp tall.
    Row(
        Modifier.fillMaxWidth().heightIn(min = 60.dp).clickable(onClick = onClick).padding(horizontal = defaultMargin),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon has no content description, because the label next to it carries the meaning.
        Icon(icon, null, tint = MaterialTheme.customColorsPalette.secondaryTextColor)
        Text(text, Modifier.padding(start = 8.dp), color = MaterialTheme.customColorsPalette.secondaryTextColor)
    }
}

/**
 * With no layout of its own, the caller's Row or Column decides whether the icon and text sit side
 * by side.
 */
@Composable
fun FindAnotherEventLabel() {
    Icon(Icons.Filled.Search, null, tint = MaterialTheme.customColorsPalette.primaryTextColor)
    // The label is fixed English text, not a string resource.
    Text("Find Another Event", Modifier.padding(start = 8.dp), color = MaterialTheme.customColorsPalette.primaryTextColor)
}
