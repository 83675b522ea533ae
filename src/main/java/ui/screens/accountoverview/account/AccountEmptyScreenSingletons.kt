/*
 * Holds composable slot lambdas as properties of a single object, so each lambda is created once
 * and the same instance is passed wherever it is used. Two slots draw nothing, and two RowScope
 * slots draw full-width, centered button labels from string resources in palette colors.
 */
package ui.screens.accountoverview.account

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import models.customColorsPalette
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.demo_welcome_button
import myapplication.shared.generated.resources.event_create
import org.jetbrains.compose.resources.stringResource

internal object AccountEmptyScreenSingletons {

    // Content slots that intentionally render nothing
    val emptyPlaceholder: @Composable () -> Unit = { }

    /**
     * Identical to emptyPlaceholder but a separate property, so the two remain distinct lambda
     * objects.
     */
    val emptyPlaceholderSecond: @Composable () -> Unit = { }

    /**
     * The RowScope receiver lets this be passed as row content, and fillMaxWidth with
     * TextAlign.Center centers the label across the row; the third positional argument is the text
     * color.
     */
    val welcomeButtonText: @Composable RowScope.() -> Unit = {
        Text(
            stringResource(Res.string.demo_welcome_button),
            Modifier.fillMaxWidth(), MaterialTheme.customColorsPalette.primaryTextColor,
            textAlign = TextAlign.Center
        )
    }

    /**
     * Same layout as welcomeButtonText, but colored with toolbarIconColors instead of
     * primaryTextColor.
     */
    val createEventText: @Composable RowScope.() -> Unit = {
        Text(
            stringResource(Res.string.event_create),
            Modifier.fillMaxWidth(),
            MaterialTheme.customColorsPalette.toolbarIconColors,
            textAlign = TextAlign.Center
        )
    }

}
