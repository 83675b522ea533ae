package ui.screens.accountoverview.event

import androidx.compose.foundation.pager.PagerState
import coil3.PlatformContext
import data.account.model.*
import data.account.model.AdditionalContentType.*
import di.AppMode
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.koin.core.component.get
import org.koin.core.parameter.parametersOf
import testing.AppTest
import ui.screens.accountoverview.AccountUiState.EditAdditionalContent
import ui.screens.accountoverview.AccountViewModel

class AdditionalContentChangeTest : AppTest() {
    @Test
    fun `the change handlers replace one entry or the page's list and report the page`() {
        val a = HeaderAndContent("A", "a")
        val b = HeaderAndContent("B", "b")
        val page = AdditionalContent("P", listOf(a, b))
        var got: Pair<Int, AdditionalContentType>? = null
        val report = { p: Int, c: AdditionalContentType -> got = p to c }
        HeaderChangeHandler(page, 1, b, report, 2)("B2")
        assertEquals(2 to page.copy(additionalContent = listOf(a, HeaderAndContent("B2", "b"))), got)
        ContentChangeHandler(page, 0, a, report, 2)("a2")
        assertEquals(2 to page.copy(additionalContent = listOf(HeaderAndContent("A", "a2"), b)), got)
        ContentListChangeHandler(report, 3, page)(listOf(b, a))
        assertEquals(3 to page.copy(additionalContent = listOf(b, a)), got)
        RemoveContentAction(page, report, 1, 0)()
        assertEquals(1 to page.copy(additionalContent = listOf(b)), got)
        assertEquals(listOf(a, b), page.additionalContent)
    }

    @Test
    fun `deleting a page removes it, scrolling back unless it was the only one`() = runBlocking {
        val vm = get<AccountViewModel> { parametersOf(AppMode.Demo, PlatformContext.INSTANCE) }
        val day = LocalDateTime(2030, 7, 4, 12, 0)
        val pages = listOf(AdditionalContent("1"), AdditionalContentWeb("2"), AdditionalContent("3"))
        val ui = EditAdditionalContent(
            YearData.createBlank(), EventReference("e", day, day, TimeZone.UTC, false), Account("a", "A"),
            emptyList(), AppMode.Demo, emptyList(), pages.take(1), 0, false,
        )
        deleteContentPage(0, ui, PagerState { 1 }, vm, 0)
        assertEquals(emptyList<AdditionalContentType>(), (vm.accountUiStateFlow.value as EditAdditionalContent).updatedAdditionalContent)
        val pager = PagerState(2) { 3 }
        deleteContentPage(1, ui.copy(updatedAdditionalContent = pages), pager, vm, 2)
        assertEquals(pages.take(2), (vm.accountUiStateFlow.value as EditAdditionalContent).updatedAdditionalContent)
        assertEquals(1, pager.currentPage)
    }
}
