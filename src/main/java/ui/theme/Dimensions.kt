package ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

val defaultMargin = 16.dp
val halfDefaultMargin = defaultMargin / 2
val doubleDefaultMargin = defaultMargin * 2
val quarterDefaultMargin = defaultMargin / 4

/** Width of a small handle icon, such as the drag handle of a reorderable row. */
val resizeIcon = 24.dp

// Composable, which also keeps them apart on the JVM from the getters of the vals above.
@Composable
fun getDefaultMargin(): Dp = defaultMargin

@Composable
fun getHalfDefaultMargin(): Dp = halfDefaultMargin
