/*
 * Shows a modal confirmation asking whether to swap one performance with another, drawing both as
 * read-only artist rows under their own headings. The dialog keeps no state, so the caller decides
 * whether it is visible. Confirming calls onConfirm. The cancel button and any dismissal, such as
 * an outside tap or back press, both call onCancel, so the caller must hide the dialog in both
 * callbacks. The title and cancel label come from the caller, and the other labels come from
 * string resources.
 */
package ui.screens.draftSchedule.editing

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material3.AlertDialog
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import common.TimeFormat

import kotlinx.datetime.Clock

import models.DisplayPerformance
import models.customColorsPalette

import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.swap_confirm_swap_header
import myapplication.shared.generated.resources.swap_confirm_with_header

import org.jetbrains.compose.resources.stringResource

import ui.elements.artist.ArtistTimeRow
import ui.screens.artists.EditMode
import ui.theme.defaultMargin
import ui.theme.halfDefaultMargin

import unnamed.ArtistListType

/**
 * originalPerformance is drawn in the upper row and swapPerformance in the lower row, with the
 * "with" heading between them.
 */
@Composable
fun EditingSwapConfirmDialog(
    title: String,
    cancelButtonText: String,
    originalPerformance: DisplayPerformance,
    swapPerformance: DisplayPerformance,
    onCancel: () -> Unit,
    onConfirm: () -> Unit,
) {
    // Both onDismissRequest and the dismiss button call onCancel, so an outside tap or back press
    // has the same effect as pressing cancel.
    AlertDialog(
        onDismissRequest = onCancel,
        confirmButton = {
            TextButton(
                onClick = onConfirm,
            ) {
                // The confirm label reads the swap_confirm_swap_header resource, the same string
                // used for the first heading in the body below.
                Text(
                    text = stringResource(Res.string.swap_confirm_swap_header),
                    color = MaterialTheme.customColorsPalette.primaryTextColor,
                )
            }
        },
        dismissButton = {
            TextButton(
                onClick = onCancel,
            ) {
                // The cancel label is passed in by the caller, so each screen can word the cancel
                // action itself.
                Text(
                    text = cancelButtonText,
                    color = MaterialTheme.customColorsPalette.primaryTextColor,
                )
            }
        },
        title = {
            Text(
                text = title,
                color = MaterialTheme.customColorsPalette.primaryTextColor,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
            )
        },
        text = {
            Column(
                modifier = Modifier.width(350.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // This heading has the same fixed 350.dp width as the Column, so headings and rows
                // line up on one edge. The defaultMargin padding above and below sets it apart
                // from the dialog title and the first row.
                Text(
                    text = stringResource(Res.string.swap_confirm_swap_header),
                    modifier = Modifier
                        .width(350.dp)
                        .padding(top = defaultMargin, bottom = defaultMargin),
                    color = MaterialTheme.customColorsPalette.primaryTextColor,
                    fontSize = 18.sp,
                )

                // Adds half a margin between the first heading and the upper row on top of the
                // heading's own bottom padding.
                Spacer(modifier = Modifier.height(halfDefaultMargin))

                // The row is display-only here: both click callbacks do nothing.
                // The clock is read on each
                // recomposition, and the second row reads it separately.
                ArtistTimeRow(
                    editMode = EditMode.EditorExplorer,
                    displayPerformance = originalPerformance,
                    now = Clock.System.now(),
                    timeFormat = TimeFormat.Twelve,
                    modifier = Modifier,
                    isNewDay = false,
                    artistListType = ArtistListType.EditingSwap,
                    favoriteClickAction = {  },
                    favoriteLongClickAction = {  },
                    onFavoriteRankChanged = null,
                    isDarkMode = true,
                    isSingleStage = false,
                    isShowFavoriteRank = false,
                )

                // The second heading sits between the two rows. It has no spacer after it, so its
                // gap to the lower row comes only from its own bottom padding.
                Text(
                    text = stringResource(Res.string.swap_confirm_with_header),
                    modifier = Modifier
                        .width(350.dp)
                        .padding(top = defaultMargin, bottom = defaultMargin),
                    color = MaterialTheme.customColorsPalette.primaryTextColor,
                    fontSize = 18.sp,
                )

                // These are the upper row's settings with only the performance changed, so both
                // rows look alike: twelve-hour times, dark mode, multi-stage layout, no favorite
                // rank and no new-day marker.
                ArtistTimeRow(
                    editMode = EditMode.EditorExplorer,
                    displayPerformance = swapPerformance,
                    now = Clock.System.now(),
                    timeFormat = TimeFormat.Twelve,
                    modifier = Modifier,
                    isNewDay = false,
                    artistListType = ArtistListType.EditingSwap,
                    favoriteClickAction = {  },
                    favoriteLongClickAction = {  },
                    onFavoriteRankChanged = null,
                    isDarkMode = true,
                    isSingleStage = false,
                    isShowFavoriteRank = false,
                )
            }
        },
        containerColor = MaterialTheme.customColorsPalette.dialogBackground,
    )
}
