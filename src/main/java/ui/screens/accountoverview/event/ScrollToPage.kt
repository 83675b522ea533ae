/*
 * Suspends until pagerState jumps straight to page, without animation.
 */
package ui.screens.accountoverview.event

import androidx.compose.foundation.pager.PagerState

suspend fun scrollToPage(pagerState: PagerState, page: Int) {
    pagerState.scrollToPage(page)
}
