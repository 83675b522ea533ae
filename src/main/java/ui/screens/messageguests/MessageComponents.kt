/*
 * Provides the shared building blocks of the messaging screens: a toolbar with a back arrow and
 * optional trailing actions, and a card that shows one message with an optional time line and a
 * slot for buttons. Both take their colours from the custom palette, so callers pass only text and
 * callbacks. ScheduledNotificationScreen uses both, and puts its cancel button into the card's
 * action slot.
 */
package ui.screens.messageguests

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Card
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import models.customColorsPalette
import ui.theme.defaultMargin
import ui.theme.halfDefaultMargin

/** The message screens' toolbar: back, title and actions. */
@Composable
fun MessagesTopBar(
    title: String,
    onBack: () -> Unit,
    backgroundColor: Color = MaterialTheme.customColorsPalette.toolbarBackground,
    actions: @Composable RowScope.() -> Unit = {},
) {
    // The title and the back arrow share the toolbar icon colour, whatever background the caller
    // passes.
    val iconColor = MaterialTheme.customColorsPalette.toolbarIconColors
    TopAppBar(
        title = { Text(title, color = iconColor) },
        navigationIcon = {
            IconButton(onClick = onBack) {
                // The auto-mirrored arrow flips to point right in right-to-left layouts.
                Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back", tint = iconColor)
            }
        },
        actions = actions,
        backgroundColor = backgroundColor,
    )
}

/** One message (or announcement) as the message screens list it: time line, bold title, body, actions. */
@Composable
fun MessageCard(title: String, body: String, timeText: String?, actions: @Composable ColumnScope.() -> Unit = {}) {
    val textColor = MaterialTheme.customColorsPalette.primaryTextColor
    // The card has a full margin at its sides and half a margin above and below, so two stacked
    // cards are one full margin apart.
    Card(
        modifier = Modifier.fillMaxWidth().padding(horizontal = defaultMargin, vertical = halfDefaultMargin),
        backgroundColor = MaterialTheme.customColorsPalette.artistBackgroundColor,
    ) {
        Column(Modifier.padding(defaultMargin)) {
            // When timeText is null the line is left out instead of kept blank, so the title moves
            // to the top.
            timeText?.let { Text(it, color = MaterialTheme.customColorsPalette.secondaryTextColor) }
            Text(title, color = textColor, fontWeight = FontWeight.Bold)
            Text(body, color = textColor)
            // Actions run in the card's ColumnScope, so callers can use align, for example to push
            // a button to the end.
            actions()
        }
    }
}
