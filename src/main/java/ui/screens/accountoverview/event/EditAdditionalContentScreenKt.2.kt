package ui.screens.accountoverview.event

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import data.account.model.AdditionalContentType
import models.customColorsPalette
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.additional_content_remove_new_screen
import myapplication.shared.generated.resources.additional_content_remove_new_screen_empty_name
import org.jetbrains.compose.resources.stringResource
import ui.elements.SpacerHeight
import ui.theme.defaultMargin

@Composable
private fun RowScope.RemoveNewScreenButtonText(
    value: List<AdditionalContentType>,
    pagerState: PagerState,
) {
    // Requires pagerState.currentPage to be a valid index into value, or the lookup throws.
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

private fun ContentTitleChanged(
    value: List<AdditionalContentType>,
    page: Int,
    onContentChanged: (Int, AdditionalContentType) -> Unit,
    text: String,
) {
    // Copies the page as its own subtype so only the title changes and the URL or content blocks
    // are kept.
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

/**
 * Switching type replaces the whole page with an empty entry of the new type, keeping only the
 * title; the old URL or content blocks are dropped.
 */
private fun ScreenTypeSelected(
    screenType: MutableState<AdditionalContentScreenType>,
    onContentChanged: (Int, AdditionalContentType) -> Unit,
    page: Int,
    value: List<AdditionalContentType>,
    selected: AdditionalContentScreenType,
) {
    println(selected)
    screenType.value = selected
    // The title is read from value[page] before onContentChanged replaces that entry.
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
 * Only valid for a web page; any other type throws ClassCastException at the cast.
 */
private fun WebUrlChanged(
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
 * The URL always becomes an empty string, whatever text holds.
 */
private fun WebUrlCleared(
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

private fun AddAdditionalContentItems(
    currentPage: AdditionalContentType,
    openReorderDialog: MutableState<Boolean>,
    onContentChanged: (Int, AdditionalContentType) -> Unit,
    page: Int,
    textFieldColors: TextFieldColors,
    scope: ColumnScope,
    lazyListScope: LazyListScope
) {
    // Requires a text-content page; a web page throws ClassCastException here.
    val content = (currentPage as AdditionalContentType.AdditionalContent).additionalContent
    lazyListScope.items(count = content.size,
        itemContent = AdditionalContentItemContent(
            content,
            openReorderDialog,
            currentPage,
            onContentChanged,
            page,
            textFieldColors
        )
    )


    lazyListScope.item {
        SpacerHeight(defaultMargin)
        Box(
            Modifier.fillMaxWidth(), contentAlignment = Alignment.CenterEnd
        ) {
            // Appends one empty HeaderAndContent at the end, passing a new list instead of
            // changing the existing one.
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

            }
        }
        // weight comes from ColumnScope, so the enclosing column's scope is needed to give the
        // spacer the remaining height.
        scope.apply {
            Spacer(Modifier.weight(1f))
        }
    }
}
