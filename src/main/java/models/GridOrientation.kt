package models

import androidx.compose.ui.unit.TextUnit

/**
 * How the schedule grid is laid out: in Portrait stages are columns and time runs down, in
 * Landscape stages are rows and time runs across. Sizes are in pixels; a null stageNameFontSize
 * uses fontSize.
 */
sealed class GridOrientation {
    data class Portrait(
        val stageSizePx: Int,
        val hourSizePx: Int,
        val timeBarSizePx: Int,
        val fontSize: TextUnit,
        val stageNameFontSize: TextUnit?,
    ) : GridOrientation()

    data class Landscape(
        val stageSizePx: Int,
        val hourSizePx: Int,
        val timeBarSizePx: Int,
        val fontSize: TextUnit,
        val stageNameFontSize: TextUnit?,
    ) : GridOrientation()
}
