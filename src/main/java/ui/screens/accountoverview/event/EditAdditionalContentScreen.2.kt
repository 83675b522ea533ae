package ui.screens.accountoverview.event

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import models.customColorsPalette
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.additional_content_explainer_text
import myapplication.shared.generated.resources.new_event
import org.jetbrains.compose.resources.stringResource
import ui.elements.SpacerHeight
import ui.screens.accountoverview.singleClick
import ui.theme.defaultMargin
import ui.theme.doubleDefaultMargin

// Layout of the first-time view: a centred column with an explainer text and a row
// carrying the action button. Its colours and margins depend on whether the screen
// is shown in multiple panes.
@Composable
private fun FirstTimeScreen(
    isMultiPane: Boolean,
    onClick: () -> Unit,
) {
    // Multi-pane uses the artist background colour and single-pane the pager background colour.
    val backgroundColor = if (isMultiPane) {
        MaterialTheme.customColorsPalette.artistBackgroundColor
    } else {
        MaterialTheme.customColorsPalette.pagerBackgroundColor
    }

    // Multi-pane drops the horizontal padding to zero, while single-pane insets the content by
    // defaultMargin on both sides.
    val margin = if (isMultiPane) {
        0.dp
    } else {
        defaultMargin
    }

    Column(
        modifier = Modifier
            .background(
                color = backgroundColor
            )
            .padding(horizontal = margin),
        verticalArrangement = Arrangement.Center
    ) {
        // A double margin above the text and a single margin below it set the explainer apart from
        // the top edge and from the button.
        SpacerHeight(height = doubleDefaultMargin)
        Text(
            text = stringResource(resource = Res.string.additional_content_explainer_text),
            modifier = Modifier
                .fillMaxWidth(),
            color = MaterialTheme.customColorsPalette.primaryTextColor,
            fontSize = 20.sp,
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Start
        )
        SpacerHeight(height = defaultMargin)
        // The row fills the width so that Arrangement.End pushes the button to the trailing edge;
        // without fillMaxWidth the row would only wrap the button and End would have no effect.
        Row(
            modifier = Modifier
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
        ) {

            // The button routes every tap through singleClick, so the caller's onClick is never
            // invoked by the button directly.
            Button(
                onClick = {
                    singleClick(onClick = onClick)
                },
                colors = ButtonDefaults.buttonColors(
                    backgroundColor = MaterialTheme.customColorsPalette.buttonColorOne,
                ),
                content = {
                    ButtonText(text = stringResource(resource = Res.string.new_event))
                }
            )

        }
    }
}
