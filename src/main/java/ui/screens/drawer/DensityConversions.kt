/*
 * Converts between pixels and dp; toPx reads the current composition's LocalDensity.
 */
package ui.screens.drawer

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import extensions.pxToDp

@Composable
fun pxToDp(px: Int): Dp = px.toDouble().pxToDp()

@Composable
fun toPx(dp: Dp): Float = with(LocalDensity.current) { dp.toPx() }
