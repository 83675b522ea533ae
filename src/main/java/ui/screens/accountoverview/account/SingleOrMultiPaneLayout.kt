package ui.screens.accountoverview.account

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import models.customColorsPalette
import ui.elements.SpacerHeight
import ui.theme.defaultMargin
import ui.theme.doubleDefaultMargin

/** Text sizes of the account screens' section headers and their content. */
val headerFontSize = 20.sp
val contentTextSize = 16.sp

/** The width of the multi-pane layout's left pane (account list or event menu). */
fun getLeftMultiPaneSize(): Dp = 320.dp

/**
 * The account screens' content frame: full width in a single pane, a centred column at most 600dp
 * wide in the multi-pane detail. An edit state fills the height (pagers and forms), displayTitle
 * leaves a gap for a title at the top, and scrollState makes it scroll.
 */
@Composable
fun SingleOrMultiPaneLayout(
    isMultiPane: Boolean,
    isEditState: Boolean = false,
    displayTitle: Boolean = false,
    layoutBackgroundColor: Color = MaterialTheme.customColorsPalette.pagerBackgroundColor,
    scrollState: ScrollState? = null,
    content: @Composable () -> Unit,
) {
    Box(
        modifier = Modifier.fillMaxSize().background(layoutBackgroundColor),
        contentAlignment = Alignment.TopCenter,
    ) {
        Column(
            modifier = Modifier
                .then(if (isMultiPane) Modifier.widthIn(max = 600.dp) else Modifier)
                .fillMaxWidth()
                .then(if (isEditState) Modifier.fillMaxHeight() else Modifier)
                .then(if (scrollState != null) Modifier.verticalScroll(scrollState) else Modifier)
                .padding(horizontal = if (isMultiPane) doubleDefaultMargin else defaultMargin)
        ) {
            if (displayTitle) {
                SpacerHeight(defaultMargin)
            }
            content()
        }
    }
}
