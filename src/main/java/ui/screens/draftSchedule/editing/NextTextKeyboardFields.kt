package ui.screens.draftSchedule.editing

import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType

/** Plain text whose keyboard action moves on to the next field. */
val nextTextKeyboardFields = KeyboardOptions(keyboardType = KeyboardType.Text, imeAction = ImeAction.Next)
