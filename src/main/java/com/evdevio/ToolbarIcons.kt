/*
 * Supplies toolbar buttons tinted with the custom palette's toolbar colour. SimpleToolbarIcon
 * wraps an IconButton in a TooltipArea. The tooltip is a small rounded, elevated Surface that
 * shows the same text the icon uses as its accessibility description. SearchAction is that button
 * with the search icon, always enabled, with onSearching as its click handler.
 */
package com.evdevio

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.TooltipArea
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import di.OSPlatform
import models.customColorsPalette
import ui.theme.halfDefaultMargin

/** A toolbar icon button; hovering shows contentDescription as a tooltip. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun SimpleToolbarIcon(enabled: Boolean, icon: ImageVector, contentDescription: String, onEvent: () -> Unit) {
    // TooltipArea is an experimental Compose API, hence the opt-in. Its content slot is the
    // button, and the tooltip lambda supplies the popup shown while the pointer hovers over it.
    TooltipArea(
        tooltip = {
            Surface(
                color = MaterialTheme.customColorsPalette.dialogBackground,
                shape = RoundedCornerShape(4.dp),
                elevation = 4.dp
            ) {
                // The tooltip reuses the dialog background and primary text colours, so it follows
                // the active theme's palette.
                Text(
                    contentDescription,
                    Modifier.padding(halfDefaultMargin),
                    color = MaterialTheme.customColorsPalette.primaryTextColor
                )
            }
        }
    ) {
        // When enabled is false, IconButton ignores clicks, so onEvent is not called.
        IconButton(onClick = onEvent, enabled = enabled) {
            Icon(icon, contentDescription, tint = MaterialTheme.customColorsPalette.toolbarIconColors)
        }
    }
}

/** The toolbar's search button. The platform is taken for the callers' symmetry. */
@Suppress("UNUSED_PARAMETER")
@Composable
fun SearchAction(platform: OSPlatform, onSearching: () -> Unit) {
    SimpleToolbarIcon(enabled = true, icon = Icons.Filled.Search, contentDescription = "Search", onEvent = onSearching)
}
