package common

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.ui.unit.dp

/** A window at least this wide shows list and detail side by side. */
private val multiPaneMinWidth = 840.dp

fun isMultiPaneUi(boxWithConstraintsScope: BoxWithConstraintsScope): Boolean =
    boxWithConstraintsScope.maxWidth >= multiPaneMinWidth
