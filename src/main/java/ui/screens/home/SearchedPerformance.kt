package ui.screens.home

import androidx.compose.runtime.Immutable
import unnamed.BottomNavigationScreens

/** The performance a tab scrolls to, after a search pick or a jump from a profile. */
@Immutable
data class SearchedPerformance(val performanceId: String, val screen: BottomNavigationScreens)
