/*
 * Builds the editing UI for a list of additional content pages and the helpers that turn user
 * edits into replacement page values. AdditionalContentLayout picks one of three states: the
 * first-time screen, the empty state, or the pager editor. Edits from the editor go through a
 * copied list that is handed to AccountViewModel.updateAdditionalContent. The helpers never change
 * a page in place: each builds a new AdditionalContentType with copy or a constructor and passes
 * it, with its page index, to onContentChanged. Page scrolling and page deletion are launched on
 * the supplied CoroutineScope.
 */
package ui.screens.accountoverview.event

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import data.account.model.AdditionalContentType
import extensions.replaceAt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import models.customColorsPalette
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.additional_content_add_section
import myapplication.shared.generated.resources.additional_content_remove_new_screen
import myapplication.shared.generated.resources.additional_content_remove_new_screen_empty_name
import myapplication.shared.generated.resources.event_dialog_ok
import myapplication.shared.generated.resources.faq_reorder_button
import org.jetbrains.compose.resources.stringResource
import ui.elements.SpacerHeight
import ui.screens.accountoverview.AccountUiState
import ui.screens.accountoverview.AccountViewModel
import ui.screens.accountoverview.account.SingleOrMultiPaneLayout
import ui.screens.settings.ReOrderableDialog
import ui.theme.defaultMargin

// Lays out the additional content pane: the reorder dialog, the first-time and empty states,
// and the page editor.
@Composable
internal fun AdditionalContentLayout(
    isMultiPane: Boolean,
    openReorderDialog: MutableState<Boolean>,
    uiState: AccountUiState.EditAdditionalContent,
    accountViewModel: AccountViewModel,
    scope: CoroutineScope,
    pagerState: PagerState,
    paddingValues: PaddingValues
) {
    // The layout is always in edit mode, and its own title is shown only in the single-pane
    // arrangement.
    SingleOrMultiPaneLayout(isMultiPane = isMultiPane,
        isEditState = true,
        displayTitle = !isMultiPane,
        content = {
            if (openReorderDialog.value) {
                val title = stringResource(resource = Res.string.faq_reorder_button)
                val confirmButtonText = stringResource(resource = Res.string.event_dialog_ok)
                // The dialog works on a snapshot-state copy of the current pages, so reordering
                // does not touch uiState's list until onApplyReOrder hands the new order to
                // updateAdditionalContent.
                val items = uiState.updatedAdditionalContent.toMutableStateList()
                ReOrderableDialog(
                    title = title,
                    confirmButtonText = confirmButtonText,
                    items = items,
                    openDialog = openReorderDialog,
                    onApplyReOrder = { content ->
                        accountViewModel.updateAdditionalContent(uiState, content)
                    }
                )
            }
            if (uiState.isShowFirstTimeDialog) {
                // The first-time screen takes priority over both the empty state and the editor,
                // and its callback tells the view model it has been seen.
                FirstTimeScreen(isMultiPane) {
                    accountViewModel.firstTimeAdditionalContentDialogSeen(uiState)
                }
            } else if (uiState.updatedAdditionalContent.isEmpty()) {
                // An empty page list shows only the empty state, whose action adds the first
                // screen.
                EmptyAdditionalContent(isMultiPane) {
                    addNewScreen(uiState, accountViewModel, scope, pagerState, uiState.updatedAdditionalContent)
                }
            } else {
                // A page change scrolls the pager and records the page in the view model. A
                // content change copies the page list, replaces the entry at that index and sends
                // the whole list back. On removal the pager moves to the previous page, clamped at
                // zero: deleting index 3 lands on 2, and deleting index 0 stays on 0. Reordering
                // only sets the dialog flag, which shows the dialog branch above on the next
                // recomposition.
                EditAdditionalContentScreen(isMultiPane, pagerState, uiState.updatedAdditionalContent,
                    onPageChanged = { page ->
                        scope.launch { scrollToPage(pagerState, page) }
                        accountViewModel.updateAdditionalPage(page)
                    },
                    onContentChanged = { page: Int, content: AdditionalContentType ->
                        val list = uiState.updatedAdditionalContent.toMutableList()
                        list.replaceAt(page, content)
                        accountViewModel.updateAdditionalContent(uiState, list)
                    },
                    addNewScreen = { addNewScreen(uiState, accountViewModel, scope, pagerState, uiState.updatedAdditionalContent) },
                    removeScreen = {
                        val page = if (it - 1 < 0) 0 else it - 1
                        scope.launch { deleteContentPage(page, uiState, pagerState, accountViewModel, it) }
                    },
                    reorderTabs = {
                        openReorderDialog.value = true
                    })
            }
        }
    )
}

@Composable
internal fun RowScope.RemoveNewScreenButtonText(
    value: List<AdditionalContentType>,
    pagerState: PagerState,
) {
    // Indexes the list with the pager's current page, so the list must be non-empty and the page
    // must be in range.
    Text(
        text = stringResource(
            Res.string.additional_content_remove_new_screen,
            // Falls back to a placeholder name when the screen has no title yet
            value[pagerState.currentPage].screenTitle.ifEmpty {
                stringResource(
                    Res.string.additional_content_remove_new_screen_empty_name
                )
            }
        ), color = MaterialTheme.customColorsPalette.primaryTextColor
    )
}

/**
 * Branches on the subtype because each data class has its own copy. Both branches change only
 * screenTitle and keep the rest of the page.
 */
internal fun ContentTitleChanged(
    value: List<AdditionalContentType>,
    page: Int,
    onContentChanged: (Int, AdditionalContentType) -> Unit,
    text: String,
) {
    when (val currentPage = value[page]) {
        is AdditionalContentType.AdditionalContentWeb -> {
            onContentChanged(page, currentPage.copy(screenTitle = text)
            )
        }

        is AdditionalContentType.AdditionalContent -> {
            onContentChanged(
                page,
                currentPage.copy(screenTitle = text)
            )
        }
    }
}

internal fun ScreenTypeSelected(
    screenType: MutableState<AdditionalContentScreenType>,
    onContentChanged: (Int, AdditionalContentType) -> Unit,
    page: Int,
    value: List<AdditionalContentType>,
    selected: AdditionalContentScreenType,
) {
    println(selected)
    // Sets the local selection first, so the selector shows the new type even before the parent
    // state updates.
    screenType.value = selected
    // Switching type discards the page's existing content and keeps only its title. Text gets a
    // fresh empty entry, and Web gets a new web page with no other values set.
    when (selected) {
        AdditionalContentScreenType.Text -> {
            onContentChanged(
                page,
                AdditionalContentType.AdditionalContent.createEmptyEntry()
                    .copy(screenTitle = value[page].screenTitle)
            )
        }

        AdditionalContentScreenType.Web -> {
            onContentChanged(
                page, AdditionalContentType.AdditionalContentWeb(value[page].screenTitle)
            )
        }
    }
}

/**
 * Casts currentPage, so it must already be an AdditionalContentWeb, or the cast throws
 * ClassCastException.
 */
internal fun WebUrlChanged(
    onContentChanged: (Int, AdditionalContentType) -> Unit,
    page: Int,
    currentPage: AdditionalContentType,
    url: String,
) {
    onContentChanged(
        page, (currentPage as AdditionalContentType.AdditionalContentWeb)
            .copy(
                url = url
            )
    )
}

/**
 * Replaces the url with an empty string whatever text holds, and keeps the title. Like
 * WebUrlChanged, it needs an AdditionalContentWeb page.
 */
internal fun WebUrlCleared(
    onContentChanged: (Int, AdditionalContentType) -> Unit,
    page: Int,
    currentPage: AdditionalContentType,
    text: String,
) {
    onContentChanged(
        page, (currentPage as AdditionalContentType.AdditionalContentWeb)
            .copy(
                url = ""
            )
    )
}

internal fun AddAdditionalContentItems(
    currentPage: AdditionalContentType,
    openReorderDialog: MutableState<Boolean>,
    onContentChanged: (Int, AdditionalContentType) -> Unit,
    page: Int,
    textFieldColors: TextFieldColors,
    scope: ColumnScope,
    lazyListScope: LazyListScope
) {
    // The cast requires a text page: a web page here would throw ClassCastException.
    val content = (currentPage as AdditionalContentType.AdditionalContent).additionalContent
    // Emits one lazy item per section. EditAdditionalContentItem returns an item function that is
    // invoked with the item scope and index. Its callback reports (changed, page), which is
    // swapped here into the (page, changed) order onContentChanged expects.
    lazyListScope.items(count = content.size,
        itemContent = { EditAdditionalContentItem(
            content,
            openReorderDialog,
            currentPage,
            { changed, changedPage -> onContentChanged(changedPage, changed) },
            page,
            textFieldColors
        )(this, it) }
    )


    lazyListScope.item {
        SpacerHeight(defaultMargin)
        Box(
            Modifier.fillMaxWidth(), contentAlignment = Alignment.CenterEnd
        ) {
            Button(
                onClick = {
                    onContentChanged(
                        page, currentPage.copy(
                            additionalContent = currentPage.additionalContent.toMutableList().apply {
                                add(
                                    AdditionalContentType.HeaderAndContent()
                                )
                            })
                    )
                },
                modifier = Modifier.width(200.dp),
                colors = ButtonDefaults.buttonColors(
                    backgroundColor = MaterialTheme.customColorsPalette.buttonColorOne,
                ),
            ) {
                ButtonText(text = stringResource(Res.string.additional_content_add_section))
            }
        }
        // Modifier.weight needs a ColumnScope, which the lazy item scope does not provide, so the
        // spacer uses the column scope passed in.
        scope.apply {
            Spacer(Modifier.weight(1f))
        }
    }
}
