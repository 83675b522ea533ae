/*
 * Renders one editable entry of a page's additional content inside a lazy list: a numbered header
 * row with an options menu, then a single-line header field and a multi-line body field. The class
 * is built once with the page's entries and callbacks, then invoked for each list index. Every
 * edit, deletion or reorder builds a new list from currentPage's additionalContent, copies the
 * page with it and hands the result to onContentChanged along with page. Nothing is stored here,
 * so the caller must supply fresh items and currentPage after each change. The shared
 * openReorderDialog flag is set by the menu and read and passed to the dialog.
 */
package ui.screens.accountoverview.event

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextFieldColors
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Menu
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import data.account.model.AdditionalContentType
import models.customColorsPalette
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.additional_content_section_header
import myapplication.shared.generated.resources.additional_content_user_content_body
import myapplication.shared.generated.resources.additional_content_user_content_header
import myapplication.shared.generated.resources.event_dialog_ok
import myapplication.shared.generated.resources.faq_reorder_button
import org.jetbrains.compose.resources.stringResource
import ui.elements.SpacerHeight
import ui.screens.settings.ReOrderableDialog
import ui.theme.defaultMargin
import ui.theme.doubleDefaultMargin

/**
 * currentPage must be an AdditionalContentType.AdditionalContent, or the casts below throw
 * ClassCastException; items is only read for display and for the menu's entry count.
 */
class EditAdditionalContentItem(
    private val items: List<AdditionalContentType.HeaderAndContent>,
    private val openReorderDialog: MutableState<Boolean>,
    private val currentPage: AdditionalContentType,
    private val onContentChanged: (AdditionalContentType, Int) -> Unit,
    private val page: Int,
    private val textFieldColors: TextFieldColors
) {

    /**
     * index must be valid for both items and currentPage's additionalContent, or the lookup and
     * the writes throw IndexOutOfBoundsException.
     */
    @Composable
    operator fun invoke(lazyScope: LazyItemScope, index: Int) {
        // Edits write back to currentPage's additionalContent at this same index, so both lists
        // must line up.
        val item = items[index]
        println("Additional Content Index: $index for ${item.header}")
        // The first entry gets a single margin above it and every later one a double margin, so
        // entries after the first sit further apart.
        if (index == 0) {
            SpacerHeight(defaultMargin)
        } else {
            SpacerHeight(doubleDefaultMargin)
        }
        // While the flag is set, the dialog works on a snapshot state list of the page's current
        // entries, and confirming sends the reordered list back as a copy of the page.
        if (openReorderDialog.value) {
            val newList = (currentPage as AdditionalContentType.AdditionalContent)
                .additionalContent.toMutableStateList()

            ReOrderableDialog(
                title = stringResource(Res.string.faq_reorder_button),
                confirmButtonText = stringResource(Res.string.event_dialog_ok),
                items = newList,
                openDialog = openReorderDialog,
                onApplyReOrder = { reordered ->
                    onContentChanged(
                        currentPage
                            .copy(additionalContent = reordered),
                        page
                    )
                }
            )
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Labels are 1-based, so index 0 shows the section header formatted with 1.
            HeaderText(
                stringResource(
                    Res.string.additional_content_section_header, index + 1
                ),
                modifier = Modifier.weight(1f)
            )
            // The icon opens the entry's options; reordering, as on the page, needs two entries.
            var showOptions by remember { mutableStateOf(false) }
            // The Box anchors the dropdown to the icon button's position.
            Box {
                IconButton(onClick = { showOptions = true }) {
                    Icon(
                        Icons.Rounded.Menu,
                        "SupportQuestionOptions",
                        tint = MaterialTheme.customColorsPalette.primaryTextColor
                    )
                }
                DropdownMenu(
                    expanded = showOptions,
                    onDismissRequest = { showOptions = false },
                    modifier = Modifier.background(MaterialTheme.customColorsPalette.pagerBackgroundColor),
                ) {
                    if (items.size > 1) {
                        // The menu is closed before the shared flag is raised, so on the next
                        // recomposition the dialog block above is composed without the menu.
                        DropdownMenuItem(onClick = {
                            showOptions = false
                            openReorderDialog.value = true
                        }) {
                            Text(stringResource(Res.string.faq_reorder_button), color = MaterialTheme.customColorsPalette.primaryTextColor)
                        }
                    }
                    // Deletion copies the list, drops this index and reports the result; with
                    // entries [A, B, C] and index 1, the page is sent back with [A, C], and C
                    // moves to index 1 once the caller recomposes.
                    DropdownMenuItem(
                        onClick = {
                            showOptions = false
                            // Remove this entry from the page's content
                            val additional = currentPage as AdditionalContentType.AdditionalContent
                            val content = additional.additionalContent.toMutableList()
                            content.removeAt(index)
                            onContentChanged(additional.copy(additionalContent = content), page)
                        }
                    ) {
                        Text("Delete", color = MaterialTheme.customColorsPalette.primaryTextColor)
                    }
                }
            }
        }
        // Each keystroke replaces only the header of the entry at index and keeps its body.
        InputTextField(
            value = item.header,
            placeHolder = stringResource(Res.string.additional_content_user_content_header),
            colors = textFieldColors,
            singleLine = true,
        ) { value ->
            val additional = currentPage as AdditionalContentType.AdditionalContent
            // A new mutable list is built so the page's current list is never modified; the page
            // is then copied with the new list.
            val content = additional.additionalContent.toMutableList()
            content[index] = item.copy(header = value)
            onContentChanged(additional.copy(additionalContent = content), page)
        }
        SpacerHeight(defaultMargin)
        // The body field allows multiple lines, unlike the header field.
        InputTextField(
            value = item.content,
            placeHolder = stringResource(Res.string.additional_content_user_content_body),
            colors = textFieldColors,
            singleLine = false,
        ) { value ->
            val additional = currentPage as AdditionalContentType.AdditionalContent
            val content = additional.additionalContent.toMutableList()
            // This follows the same write path as the header, but only content changes. For
            // example, typing into the body at index 2 replaces element 2 with an entry that has
            // the new body and the old header.
            content[index] = item.copy(content = value)
            onContentChanged(additional.copy(additionalContent = content), page)
        }
    }
}
