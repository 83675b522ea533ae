/*
 * Tests the helpers that edit additional-content pages: the change-handler classes,
 * deleteContentPage with its pager, and the per-entry menu built by AddAdditionalContentItems. The
 * handlers are called as functions and report a pair of page index and updated page through a
 * callback, which the tests capture in got. Page deletion is checked through the view model's
 * state flow, read after the UI is idle so that the launched coroutine has finished.
 */
package ui.screens.accountoverview.event

import androidx.compose.foundation.pager.PagerState
import coil3.PlatformContext
import data.account.model.*
import data.account.model.AdditionalContentType.*
import di.AppMode
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.koin.core.component.get
import org.koin.core.parameter.parametersOf
import testing.AppTest
import ui.screens.accountoverview.AccountUiState.EditAdditionalContent
import ui.screens.accountoverview.AccountViewModel
import ui.screens.signin.NonBrandedTextFieldColors

class AdditionalContentChangeTest : AppTest() {
    @Test
    fun `the change handlers replace one entry or the page's list and report the page`() {
        val a = HeaderAndContent("A", "a")
        val b = HeaderAndContent("B", "b")
        val page = AdditionalContent("P", listOf(a, b))
        var got: Pair<Int, AdditionalContentType>? = null
        val report = { p: Int, c: AdditionalContentType -> got = p to c }
        // Renaming entry 1 to "B2" reports page 2 with only that entry's header replaced; its
        // content "b" stays.
        HeaderChangeHandler(page, 1, b, report, 2)("B2")
        assertEquals(2 to page.copy(additionalContent = listOf(a, HeaderAndContent("B2", "b"))), got)
        // Same for content: entry 0 gets "a2" and keeps header "A".
        ContentChangeHandler(page, 0, a, report, 2)("a2")
        assertEquals(2 to page.copy(additionalContent = listOf(HeaderAndContent("A", "a2"), b)), got)
        // The report callback and page index come first here, and the whole entry list is replaced
        // by the one passed in.
        ContentListChangeHandler(report, 3, page)(listOf(b, a))
        assertEquals(3 to page.copy(additionalContent = listOf(b, a)), got)
        // Removes entry 0 and reports page 1.
        RemoveContentAction(page, report, 1, 0)()
        assertEquals(1 to page.copy(additionalContent = listOf(b)), got)
        // The original page still holds both entries, so every handler above reported a copy and
        // left its input unchanged.
        assertEquals(listOf(a, b), page.additionalContent)
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun `deleting a page removes it, scrolling back unless it was the only one`() = runComposeUiTest {
        val vm = get<AccountViewModel> { parametersOf(AppMode.Demo, PlatformContext.INSTANCE) }
        val day = LocalDateTime(2030, 7, 4, 12, 0)
        // Three pages that mix plain and web content.
        val pages = listOf(AdditionalContent("1"), AdditionalContentWeb("2"), AdditionalContent("3"))
        val ui = EditAdditionalContent(
            YearData.createBlank(), EventReference("e", day, day, TimeZone.UTC, false), Account("a", "A"),
            emptyList(), AppMode.Demo, emptyList(), pages, 0, false,
        )
        lateinit var pager: PagerState
        lateinit var scope: CoroutineScope
        setContent {
            // The pager starts on page 2, the last of its 3 pages.
            pager = rememberPagerState(2) { 3 }
            scope = rememberCoroutineScope()
            HorizontalPager(pager) {}
        }
        // Waits for idle so that the launched delete and the state update have run, then reads the
        // page list from the EditAdditionalContent state.
        val left = { waitForIdle(); (vm.accountUiStateFlow.value as EditAdditionalContent).updatedAdditionalContent }
        // With the pager on its last page, this call leaves the first two pages, so the third page
        // is the one removed, and the pager moves back one, to page 1.
        scope.launch { deleteContentPage(1, ui, pager, vm, 2) }
        assertEquals(pages.take(2), left())
        assertEquals(1, pager.currentPage)
        // Deleting the only page of a one-page list leaves an empty list. A throwaway PagerState
        // is passed, because no scroll is expected.
        scope.launch { deleteContentPage(0, ui.copy(updatedAdditionalContent = pages.take(1)), PagerState { 1 }, vm, 0) }
        assertEquals(emptyList<AdditionalContentType>(), left())
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun `an entry's menu icon offers delete and reorder, deleting nothing by itself`() = runComposeUiTest {
        val a = HeaderAndContent("A", "a")
        val page = AdditionalContent("P", listOf(a, HeaderAndContent("B", "b")))
        val reorder = mutableStateOf(false)
        var got: Pair<Int, AdditionalContentType>? = null
        setContent {
            val colors = NonBrandedTextFieldColors()
            // The page index is 1. this@Column is the Column scope and this is the LazyListScope.
            Column { LazyColumn { AddAdditionalContentItems(page, reorder, { p, c -> got = p to c }, 1, colors, this@Column, this) } }
        }
        // Opening the second entry's menu reports nothing; only choosing Delete does.
        onAllNodesWithContentDescription("SupportQuestionOptions")[1].performClick()
        assertNull(got)
        onNodeWithText("Delete").performClick()
        // Delete reports page 1 without the second entry.
        assertEquals(1 to page.copy(additionalContent = listOf(a)), got)
        onAllNodesWithContentDescription("SupportQuestionOptions")[0].performClick()
        // Reorder sets the shared reorder flag instead of reporting a change.
        onNodeWithText("Reorder").performClick()
        assertTrue(reorder.value)
    }
}
