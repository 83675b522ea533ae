/*
 * Holds the shared content for the dropdown entry that shows all artists, which renders a
 * localized title in the palette's primary text color.
 */
package ui.elements.topbar

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import models.customColorsPalette
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.artist_drop_down_all_artist_title
import org.jetbrains.compose.resources.stringResource

/**
 * As an object, it creates the lambda once and shares it with every caller. The lambda's RowScope
 * receiver lets it fill row-scoped item content slots.
 */
@Suppress("ktlint:standard:function-naming")
internal object DayDropDownSingletons {
    // Content of the dropdown item that shows all artists
    val allArtistsItemContent: @Composable RowScope.() -> Unit = {
        Text(
                text = stringResource(Res.string.artist_drop_down_all_artist_title),
                color = MaterialTheme.customColorsPalette.primaryTextColor
        )
    }
}
