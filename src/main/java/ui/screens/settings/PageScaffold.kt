/*
 * Wraps a page in a Material scaffold whose top bar shows the title and, only when the Voyager
 * navigator can pop, a back arrow that pops it. The toolbar colour is used for the top bar and
 * also, through getStatusNavigationColorsModifier, as the scaffold's background modifier. The
 * title and arrow take the palette's toolbar icon colour.
 */
package ui.screens.settings

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import models.customColorsPalette

/** A page of its own: a top bar with the title and, when there is a screen below, a back arrow. */
@Composable
fun PageScaffold(
    title: String,
    toolbarColor: Color = MaterialTheme.customColorsPalette.toolbarBackground,
    content: @Composable (PaddingValues) -> Unit,
) {
    // currentOrThrow makes this composable throw when it is used outside a Navigator.
    val navigator = LocalNavigator.currentOrThrow
    Scaffold(
        modifier = getStatusNavigationColorsModifier(true, toolbarColor),
        backgroundColor = MaterialTheme.customColorsPalette.pagerBackgroundColor,
        topBar = {
            TopAppBar(
                title = { Text(title, color = MaterialTheme.customColorsPalette.toolbarIconColors) },
                navigationIcon = if (navigator.canPop) {
                    {
                        // The back arrow goes back one screen in the same navigator that decided
                        // whether it is shown.
                        IconButton(onClick = navigator::pop) {
                            Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back", tint = MaterialTheme.customColorsPalette.toolbarIconColors)
                        }
                    }
                } else {
                    // Null leaves the top bar without a navigation slot, as on the bottom screen
                    // of a navigator stack.
                    null
                },
                backgroundColor = toolbarColor,
            )
        },
        content = content,
    )
}
