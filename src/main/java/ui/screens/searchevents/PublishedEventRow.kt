/*
 * Draws one clickable event row for event lists: a rounded 48 dp logo, the account name, a date
 * line, an optional short location, then any trailing content the caller passes, and a divider
 * below. The outer column is the click target, so the divider area is clickable too.
 */
package ui.screens.searchevents

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import data.publishedevents.models.PublishedEvent
import extensions.toMonthDayString
import models.customColorsPalette
import ui.elements.SpacerWidth
import ui.theme.defaultMargin

/** One event in a list: logo, name, dates and place, with trailing content at the end. */
@Composable
fun PublishedEventRow(publishedEvent: PublishedEvent, onClick: () -> Unit, trailing: @Composable RowScope.() -> Unit = {}) {
    // clickable sits on the outer column, so the whole row opens the event.
    Column(Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        Row(Modifier.padding(defaultMargin), verticalAlignment = Alignment.CenterVertically) {
            // contentDescription is null because the name next to the logo already identifies the
            // event.
            AsyncImage(
                model = publishedEvent.imageUrl,
                contentDescription = null,
                modifier = Modifier.size(48.dp).clip(RoundedCornerShape(4.dp)),
            )
            SpacerWidth(defaultMargin)
            // weight(1f) takes all the width left over, which pushes the trailing content to the
            // end of the row.
            Column(Modifier.weight(1f)) {
                Text(
                    publishedEvent.accountName,
                    color = MaterialTheme.customColorsPalette.primaryTextColor,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                // The line shows start and end as month-day, then the end date's year once, so an
                // event that crosses into a new year shows only the later year.
                Text(
                    publishedEvent.startDate.toMonthDayString() + " - " + publishedEvent.endDate.toMonthDayString() +
                        " " + publishedEvent.endDate.year,
                    color = MaterialTheme.customColorsPalette.secondaryTextColor,
                )
                // A blank location is skipped, so no empty line is left.
                if (publishedEvent.shortLocation.isNotBlank()) {
                    Text(publishedEvent.shortLocation, color = MaterialTheme.customColorsPalette.secondaryTextColor)
                }
            }
            // Trailing content comes after the weighted column and so sits at the right edge.
            trailing()
        }
        // The divider is inside the clickable column and spans its full width.
        Divider(color = MaterialTheme.customColorsPalette.settingsDividerColor)
    }
}
