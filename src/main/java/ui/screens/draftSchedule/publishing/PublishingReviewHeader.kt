/*
 * This header picks between live publishing and draft-lineup publishing from the view model's
 * directToPublishingType. The header text, button label and button action all follow that choice.
 * In live mode it also shows the payment sub view model's current PaymentState message. The button
 * passes the current Editing state to the chosen publish call.
 */
package ui.screens.draftSchedule.publishing

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import models.customColorsPalette
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.draft_lineup_header
import myapplication.shared.generated.resources.draft_lineup_publish_button
import myapplication.shared.generated.resources.draft_publish_button
import myapplication.shared.generated.resources.draft_publish_live_header
import org.jetbrains.compose.resources.stringResource
import ui.elements.SpacerHeight
import ui.screens.accountoverview.event.ButtonText
import ui.screens.draftSchedule.DirectToPublishingType
import ui.screens.draftSchedule.DraftViewModel
import ui.screens.draftSchedule.EditorViewUiState
import ui.screens.draftSchedule.publishing.payment.PaymentState
import ui.theme.defaultMargin
import ui.theme.halfDefaultMargin

/** Above the review list: what will be published, the payment state (live app only) and the publish button. */
@Composable
fun PublishingReviewHeader(draftViewModel: DraftViewModel, uiState: EditorViewUiState.Editing, isProcessing: Boolean) {
    // Only LivePublishing counts as live; any other type takes the draft-lineup path for text,
    // label and action.
    val isLive = draftViewModel.directToPublishingType is DirectToPublishingType.LivePublishing
    // The payment flow is collected even in lineup mode, but it is only read when live. It starts
    // at Checking until checkPayment posts an answer.
    val paymentState by draftViewModel.paymentSubViewModel.paymentState.collectAsState()
    Column(Modifier.fillMaxWidth().padding(defaultMargin)) {
        Text(
            stringResource(if (isLive) Res.string.draft_publish_live_header else Res.string.draft_lineup_header),
            color = MaterialTheme.customColorsPalette.primaryTextColor,
        )
        // The payment line appears only for live publishing.
        if (isLive) {
            SpacerHeight(halfDefaultMargin)
            // Only Paid uses the secondary color; Checking, Unpaid and Failed all use the conflict
            // color.
            Text(
                stringResource(paymentState.message),
                color = if (paymentState is PaymentState.Paid) MaterialTheme.customColorsPalette.secondaryTextColor
                else MaterialTheme.customColorsPalette.conflictColor,
            )
        }
        SpacerHeight(defaultMargin)
        // The button is disabled while isProcessing is true, so a second tap cannot start another
        // publish during one in progress.
        Button(
            onClick = { if (isLive) draftViewModel.publishLive(uiState) else draftViewModel.publishDraftLineup(uiState) },
            enabled = !isProcessing,
            colors = ButtonDefaults.buttonColors(backgroundColor = MaterialTheme.customColorsPalette.buttonColorOne),
        ) {
            // The label follows the same live-or-lineup choice as the click action.
            ButtonText(stringResource(if (isLive) Res.string.draft_publish_button else Res.string.draft_lineup_publish_button))
        }
    }
}
