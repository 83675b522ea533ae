package ui.screens.accountoverview.event

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign

import models.customColorsPalette
import ui.elements.SpacerHeight
import ui.screens.accountoverview.account.headerFontSize
import ui.theme.defaultMargin
import ui.theme.doubleDefaultMargin

@Composable
private fun EmptyAdditionalContent(
    isMultiPane: Boolean,
    onClick: () -> Unit
) {
    // Single-pane layouts use the pager background and multi-pane layouts use the artist
    // background. Because clickable comes after background, the whole coloured area responds to
    // taps.
    Column(
        modifier = Modifier
            .background(if (!isMultiPane) MaterialTheme.customColorsPalette.pagerBackgroundColor
                         else MaterialTheme.customColorsPalette.artistBackgroundColor)
            .clickable(
                onClick = onClick
            ),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start
    ) {
        SpacerHeight(doubleDefaultMargin)
        // The Column aligns children to Start, so the text needs fillMaxWidth for TextAlign.Center
        // to centre it across the panel.
        Text(
            modifier = Modifier
                .fillMaxWidth(),
            textAlign = TextAlign.Center,
            text = "No Additional Content\n\nTap Here To Add Content\n\nTo Delete All Previously Created Screens, Tap Save Above",
            fontSize = headerFontSize,
            fontWeight = FontWeight.Bold,
            color = MaterialTheme.customColorsPalette.primaryTextColor

        )
        SpacerHeight(defaultMargin)
    }
}
