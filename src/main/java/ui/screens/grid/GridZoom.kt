package ui.screens.grid

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ZoomIn
import androidx.compose.material.icons.filled.ZoomOut
import androidx.compose.ui.graphics.vector.ImageVector

/** One zoom step of the grid: value is its direction, multiplied by the view model's step. */
sealed class GridZoom(val value: Float, val icon: ImageVector) {
    data object ZoomIn : GridZoom(1f, Icons.Filled.ZoomIn)
    data object ZoomOut : GridZoom(-1f, Icons.Filled.ZoomOut)
}
