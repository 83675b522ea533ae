/*
 * Shows the event map from a URL inside the standard page scaffold, loaded asynchronously by Coil.
 */
package ui.screens.mapscreen

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import cafe.adriel.voyager.core.screen.Screen
import coil3.compose.AsyncImage
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.map_title
import org.jetbrains.compose.resources.stringResource
import ui.screens.settings.PageScaffold

/** The event's map image, fitted to the window. */
class MapScreen(private val mapUrl: String) : Screen {
    @Composable
    override fun Content() {
        // The title string is also the image's accessibility description. The scaffold padding is
        // applied after fillMaxSize. ContentScale.Fit keeps the whole map visible without
        // cropping.
        PageScaffold(stringResource(Res.string.map_title)) { paddingValues ->
            AsyncImage(
                model = mapUrl,
                contentDescription = stringResource(Res.string.map_title),
                modifier = Modifier.fillMaxSize().padding(paddingValues),
                contentScale = ContentScale.Fit,
            )
        }
    }
}
