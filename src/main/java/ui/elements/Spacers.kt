package ui.elements

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

/**
 * Adds an empty vertical gap of the given height, for stacking items in a Column.
 */
@Composable
fun SpacerHeight(height: Dp) {
    Spacer(Modifier.height(height))
}

/**
 * Adds an empty horizontal gap of the given width, for spacing items in a Row.
 */
@Composable
fun SpacerWidth(width: Dp) {
    Spacer(Modifier.width(width))
}
