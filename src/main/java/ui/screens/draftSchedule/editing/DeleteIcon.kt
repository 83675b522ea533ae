/*
 * Supplies Material's filled delete icon, tinted white, as a reusable composable lambda.
 */
package ui.screens.draftSchedule.editing

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Held as a lambda value, so it can be passed as composable content.
 */
val deleteIconLambda = @Composable {
    Icon(
        Icons.Filled.Delete, "", tint =
        Color.White
    )
}
