package ui.screens.accountoverview.event

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import data.account.model.AdditionalContentType
import models.customColorsPalette
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.additional_content_delete_screen_dialog_empty_screen_name
import myapplication.shared.generated.resources.additional_content_delete_screen_dialog_message
import myapplication.shared.generated.resources.additional_content_delete_screen_dialog_okay_button_text
import myapplication.shared.generated.resources.additional_content_delete_screen_dialog_title
import myapplication.shared.generated.resources.additional_content_screen_type_web
import myapplication.shared.generated.resources.additional_content_user_screen_title_header
import myapplication.shared.generated.resources.drag_icon
import org.jetbrains.compose.resources.painterResource
import org.jetbrains.compose.resources.stringResource
import ui.elements.OkCancelDialog
import ui.elements.OutlinedDropDown
import ui.elements.SpacerHeight
import ui.screens.draftSchedule.editing.LinkTextField
import ui.theme.defaultMargin
import ui.theme.halfDefaultMargin
import ui.theme.resizeIcon

// Content of a single page of the additional content pager.
@Composable
private fun PagerScope.EditAdditionalContentPage(
    isMultiPane: Boolean,
    value: List<AdditionalContentType>,
    textFieldColors: TextFieldColors,
    onContentChanged: (Int, AdditionalContentType) -> Unit,
    deleteScreenDialog: MutableState<Boolean>,
    removeScreen: (Int) -> Unit,
    pagerState: PagerState,
    screenTypeList: List<AdditionalContentScreenType>,
    openReorderDialog: MutableState<Boolean>,
    page: Int,
) {
    // remember has no key, so the type is read from value[page] only on first composition. Later
    // changes must go through screenType itself, which is why it is passed to
    // onScreenTypeSelected.
    val screenType: MutableState<AdditionalContentScreenType> = remember {
        mutableStateOf(
            when (value[page]) {
                is AdditionalContentType.AdditionalContent -> AdditionalContentScreenType.Text
                is AdditionalContentType.AdditionalContentWeb -> AdditionalContentScreenType.Web
            }
        )
    }

    // In multi-pane layouts the horizontal margin is dropped, which suggests the surrounding pane
    // already supplies it. imePadding comes after verticalScroll, so the keyboard shrinks the
    // scrollable area instead of covering the fields.
    Column(
        modifier = Modifier
            .fillMaxHeight()
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = if (isMultiPane) 0.dp else defaultMargin)
            .imePadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        SpacerHeight(defaultMargin)
        InputTextField(
            value = value[page].screenTitle,
            label = stringResource(Res.string.additional_content_user_screen_title_header),
            textFieldColors = textFieldColors,
            allowDoubleItems = true
        ) {
            // Title edits are delegated together with the whole list and page index, so the change
            // is reported through onContentChanged for this page.
            onScreenTitleChanged(
                value,
                page,
                onContentChanged,
                it
            )
        }
        SpacerHeight(defaultMargin)

        Row(
            modifier = Modifier
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            OutlinedDropDown(
                isEnabled = true,
                modifier = Modifier.padding(bottom = 16.dp),
                hint = "Content Type",
                selected = stringResource(screenType.value.display),
                textFieldColors = textFieldColors,
                onItemSelected = { onScreenTypeSelected(screenType, onContentChanged, page, value, it) },
                items = { screenTypeList }
            )
        }

        if (deleteScreenDialog.value) {
            OkCancelDialog(
                title = stringResource(Res.string.additional_content_delete_screen_dialog_title),
                text = stringResource(
                    Res.string.additional_content_delete_screen_dialog_message,
                    value[page].screenTitle.ifBlank { stringResource(Res.string.additional_content_delete_screen_dialog_empty_screen_name) }
                ),
                confirmButtonText = Res.string.additional_content_delete_screen_dialog_okay_button_text,
                onConfirmation = {
                    deleteScreenDialog.value = false
                    removeScreen(pagerState.currentPage)
                },
                onCancelOrDismiss = {
                    deleteScreenDialog.value = false
                }
            ) {
                deleteScreenDialog.value = false
            }
        }

        // Copying the item into a local val lets the when branches smart-cast it to read url or
        // additionalContent.
        val currentPage = value[page]
        when (currentPage) {
            is AdditionalContentType.AdditionalContentWeb -> {
                LinkTextField(
                    showError = false,
                    textFieldColors = textFieldColors,
                    value = currentPage.url,
                    canRemove = false,
                    label = Res.string.additional_content_screen_type_web,
                    placeholder = Res.string.additional_content_screen_type_web,
                    onValueChange = { onWebUrlChanged(onContentChanged, page, currentPage, it) },
                    onPlaceholderChanged = { onWebTextChanged(onContentChanged, page, currentPage, it) }
                )
            }

            is AdditionalContentType.AdditionalContent -> {
                // The reorder button only appears with two or more items, because a single item
                // has nothing to reorder.
                if (currentPage.additionalContent.size > 1) {
                    SpacerHeight(defaultMargin)
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        // The weighted Spacer takes up the free width and pushes the reorder
                        // button to the end of the row.
                        Spacer(Modifier.weight(1f))
                        TextButton(onClick = {
                            openReorderDialog.value = true
                        },
                            colors = ButtonDefaults.buttonColors(backgroundColor = MaterialTheme.customColorsPalette.toolbarBackground),
                            content = {
                                Row {
                                    Icon(
                                        modifier = Modifier.width(resizeIcon),
                                        painter = painterResource(Res.drawable.drag_icon),
                                        contentDescription = "Reorder Icon",
                                        tint = MaterialTheme.colors.primary
                                    )
                                    Spacer(Modifier.width(halfDefaultMargin))
                                    Text(
                                        text = "Reorder",
                                        fontWeight = FontWeight.Normal,
                                        color = MaterialTheme.colors.primary
                                    )
                                }
                            }
                        )
                    }
                }

                // A LazyColumn inside a vertically scrolling Column gets unbounded height, which
                // Compose rejects at runtime, so the max height gives it a finite bound. Because
                // of that bound, the nested list lays out all its rows and scrolls with the outer
                // Column rather than on its own.
                LazyColumn(
                    modifier = Modifier.heightIn(max = 20000.dp)
                ) {
                    // Both the outer ColumnScope and this LazyListScope are passed explicitly,
                    // because buildScreenList needs both receivers and only one can be implicit
                    // here.
                    buildScreenList(
                        currentPage,
                        openReorderDialog,
                        onContentChanged,
                        page,
                        textFieldColors,
                        this@Column,
                        this
                    )
                }
            }
        }
        SpacerHeight(defaultMargin)
    }
}
