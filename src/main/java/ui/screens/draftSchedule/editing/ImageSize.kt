package ui.screens.draftSchedule.editing

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** How large an editable image shows: a banner's height, or an icon's side. Large fits a map. */
enum class ImageSize(val size: Dp) {
    Small(120.dp),
    Large(360.dp),
}
