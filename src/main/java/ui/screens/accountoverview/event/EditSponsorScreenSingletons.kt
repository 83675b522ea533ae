/*
 * Holds the edit-sponsor screen's composable content lambdas: website label and placeholder text,
 * the account info title, a back arrow inside an icon button, and centered button text. Each
 * lambda is built once as a property of an object rather than at each call. The title, icon and
 * button text all take their colour from the palette's toolbarIconColors.
 */
package ui.screens.accountoverview.event

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import models.customColorsPalette
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.account_info_title
import myapplication.shared.generated.resources.account_open_button_text
import myapplication.shared.generated.resources.sponsor_screen_website_label
import org.jetbrains.compose.resources.stringResource

internal object EditSponsorScreenSingletons {
  val sponsorWebsiteLabel: @Composable () -> Unit = {
    Text(stringResource(Res.string.sponsor_screen_website_label))
  }

  /**
   * The placeholder reads the same string resource as the label, so both show identical text.
   */
  val sponsorWebsitePlaceholder: @Composable () -> Unit = {
    Text(stringResource(Res.string.sponsor_screen_website_label))
  }

  val accountInfoTitle: @Composable () -> Unit = {
    Text(stringResource(Res.string.account_info_title), color = MaterialTheme.customColorsPalette.toolbarIconColors)
  }

  val backArrowIcon: @Composable () -> Unit = {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, "", tint = MaterialTheme.customColorsPalette.toolbarIconColors)
  }

  // Back button without an action; the icon comes from the lambda above
  val backButton: @Composable () -> Unit = {
    IconButton(onClick = {}, content = backArrowIcon)
  }

  /**
   * The RowScope receiver matches a Button's content slot, and fillMaxWidth with TextAlign.Center
   * centers the text across the row's width.
   */
  val openButtonText: @Composable RowScope.() -> Unit = {
    Text(
      stringResource(Res.string.account_open_button_text),
      modifier = Modifier.fillMaxWidth(),
      color = MaterialTheme.customColorsPalette.toolbarIconColors,
      textAlign = TextAlign.Center
    )
  }
}
