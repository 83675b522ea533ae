/*
 * Holds two states, seen and not seen; only Seen carries an icon, Icons.Filled.Visibility.
 */
package ui.elements.artist

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility

sealed class SeenState {
    data object Seen : SeenState() {
        val icon = Icons.Filled.Visibility
    }

    data object NotSeen : SeenState()
}
