/*
 * Stores one back-arrow icon lambda for the event overview menu, tinted with toolbarIconColors,
 * the same as the arrow in EditSponsorScreenSingletons.
 */
package ui.screens.accountoverview.event

import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.runtime.Composable
import models.customColorsPalette

internal object EventOverviewScreenMenuSingletons {
  val backArrowIcon: @Composable () -> Unit = {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, "", tint = MaterialTheme.customColorsPalette.toolbarIconColors)
  }
}
