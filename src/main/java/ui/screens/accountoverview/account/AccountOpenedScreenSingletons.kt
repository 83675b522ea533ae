/*
 * Keeps toolbar and button content as composable lambdas on one object, so each is created once
 * and reused on every composition. The menu icon has no receiver, while the text and button slots
 * take a RowScope receiver so they can be passed as row content. All colors come from the custom
 * palette: toolbarIconColors for the toolbar items and secondaryTextColor for the add-event
 * button.
 */
package ui.screens.accountoverview.account

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Menu
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import models.customColorsPalette
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.account_add_new_event_button_text
import myapplication.shared.generated.resources.account_exit_demo
import myapplication.shared.generated.resources.account_reload_permissions_button_text
import org.jetbrains.compose.resources.stringResource
import ui.elements.SpacerHeight
import ui.theme.defaultMargin
import ui.theme.halfDefaultMargin

internal object AccountOpenedScreenSingletons {

    /**
     * Passes an empty string as the content description.
     */
    val menuIcon: @Composable () -> Unit = { Icon(Icons.Filled.Menu, "", tint = MaterialTheme.customColorsPalette.toolbarIconColors) }


    /**
     * The color is passed by name because the modifier parameter is skipped, so the default
     * modifier and alignment apply.
     */
    val reloadPermissionsText: @Composable RowScope.() -> Unit = { Text(stringResource(Res.string.account_reload_permissions_button_text), color = MaterialTheme.customColorsPalette.toolbarIconColors) }


    /**
     * Same shape as reloadPermissionsText, differing only in the string resource.
     */
    val exitDemoText: @Composable RowScope.() -> Unit = { Text(stringResource(Res.string.account_exit_demo), color = MaterialTheme.customColorsPalette.toolbarIconColors) }

    /**
     * The negative offset shifts the icon left by halfDefaultMargin visually, without changing the
     * space the row reserves for it. The same string resource serves as both the icon's content
     * description and the visible label, which fills the remaining width, aligns to the start and
     * uses contentTextSize. A SpacerHeight of defaultMargin follows the label.
     */
    val addNewEventButton: @Composable RowScope.() -> Unit = {
        Icon(
            Icons.Filled.Add,
            stringResource(Res.string.account_add_new_event_button_text),
            modifier = Modifier.offset(x = -halfDefaultMargin),
            tint = MaterialTheme.customColorsPalette.secondaryTextColor
        )
        Text(
            stringResource(Res.string.account_add_new_event_button_text),
            Modifier.fillMaxWidth(),
            MaterialTheme.customColorsPalette.secondaryTextColor,
            fontSize = contentTextSize,
            textAlign = TextAlign.Start
        )
        SpacerHeight(defaultMargin)
    }
}
