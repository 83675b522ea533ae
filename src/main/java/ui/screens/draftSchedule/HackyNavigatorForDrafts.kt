package ui.screens.draftSchedule

import androidx.compose.runtime.staticCompositionLocalOf
import cafe.adriel.voyager.navigator.Navigator

/** The navigator around the draft section's own navigators: popping it leaves the section. */
val HackyNavigatorForDrafts = staticCompositionLocalOf<Navigator?> { null }
