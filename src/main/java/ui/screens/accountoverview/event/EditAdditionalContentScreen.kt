/*
 * Edits a list of additional content entries, each either a text entry or a web link, as pages of
 * a horizontal pager with a tab bar above it. The top-level composable wraps everything in
 * AccountSaveableScaffold, which saves or leaves through AccountViewModel, and hands a shared
 * coroutine scope and pager state to AdditionalContentLayout. The pager's page count is read from
 * uiState.updatedAdditionalContent on every query, so each list update from the view model changes
 * the page count. The callback-based overload draws the tab bar, the add, reorder and delete
 * controls and one page per entry, reporting every edit as an index plus a replacement entry.
 * Deletion goes through one confirmation dialog flag shared by all pages and always removes the
 * pager's current page.
 */
package ui.screens.accountoverview.event

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.TextFieldColors
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.backhandler.BackHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import data.account.model.AdditionalContentType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import models.customColorsPalette
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.additional_content_delete_screen_dialog_empty_screen_name
import myapplication.shared.generated.resources.additional_content_delete_screen_dialog_message
import myapplication.shared.generated.resources.additional_content_delete_screen_dialog_okay_button_text
import myapplication.shared.generated.resources.additional_content_delete_screen_dialog_title
import myapplication.shared.generated.resources.additional_content_explainer_text
import myapplication.shared.generated.resources.additional_content_screen_title
import myapplication.shared.generated.resources.additional_content_screen_type_web
import myapplication.shared.generated.resources.additional_content_user_screen_title_header
import myapplication.shared.generated.resources.drag_icon
import myapplication.shared.generated.resources.new_event
import org.jetbrains.compose.resources.painterResource
import org.jetbrains.compose.resources.stringResource
import ui.elements.OkCancelDialog
import ui.elements.OutlinedDropDown
import ui.elements.SpacerHeight
import ui.elements.SpacerWidth
import ui.screens.accountoverview.AccountSaveableScaffold
import ui.screens.accountoverview.AccountUiState
import ui.screens.accountoverview.AccountViewModel
import ui.screens.accountoverview.DataValidityCheck
import ui.screens.accountoverview.account.headerFontSize
import ui.screens.accountoverview.saveAdditionalContent
import ui.screens.accountoverview.singleClick
import ui.screens.draftSchedule.editing.LinkTextField
import ui.screens.signin.NonBrandedTextFieldColors
import ui.screens.stages.tabs.ColoredPagingTabBar
import ui.theme.defaultMargin
import ui.theme.doubleDefaultMargin
import ui.theme.halfDefaultMargin
import ui.theme.resizeIcon

/**
 * Entry composable that connects the screen to AccountViewModel. It creates the coroutine scope,
 * scaffold state, reorder flag and pager state once per composition and passes them to
 * AdditionalContentLayout, so the layout and addNewScreen work on the same pager.
 */
@Composable
fun EditAdditionalContentScreen(
    isMultiPane: Boolean,
    uiState: AccountUiState.EditAdditionalContent,
    accountViewModel: AccountViewModel
) {
    // Back is intercepted only in single-pane mode. In multi-pane mode this handler is disabled,
    // so the back press is left to other handlers.
    BackHandler(enabled = !isMultiPane) {
        accountViewModel.returnToOverview(uiState)
    }
    // Tied to this composition, so coroutines launched here, such as the one in addNewScreen, are
    // cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()
    val scaffoldState = rememberScaffoldState()
    // Created at this level so the reorder dialog state is kept across recompositions of the
    // layout below it.
    val openReorderDialog = remember { mutableStateOf(false) }
    // Starts on uiState.pagerPage. The page count lambda re-reads the list size on each call, so
    // three entries give pages 0 to 2, and appending one gives page 3 after the next
    // recomposition.
    val pagerState = rememberPagerState(
        initialPage = uiState.pagerPage,
        initialPageOffsetFraction = 0f
    ) { uiState.updatedAdditionalContent.size }

    AccountSaveableScaffold(
        isMultiPane = isMultiPane,
        title = stringResource(Res.string.additional_content_screen_title),
        saveState = uiState.processingState,
        scaffoldState = scaffoldState,
        dataValidityCheck = object : DataValidityCheck() {
            // Saving is allowed only while the first-time dialog is not shown. The check reads the
            // uiState captured at the last recomposition.
            override fun isSaveValid() = !uiState.isShowFirstTimeDialog
        },
        onSaveButtonClick = {
            accountViewModel.saveAdditionalContent(uiState, uiState.updatedAdditionalContent)
        },
        returnToOverview = { accountViewModel.returnToOverview(uiState) },
        content = { paddingValues ->
            Column(
                modifier =  Modifier
                    .fillMaxSize()
                    .run {
                        // In single-pane mode the scaffold's padding is applied here. In
                        // multi-pane mode the column is left unpadded, and the padding values are
                        // still forwarded to the layout.
                        if (!isMultiPane) {
                            padding(paddingValues)
                        } else {
                            this
                        }
                    }
            ) {
                AdditionalContentLayout(isMultiPane, openReorderDialog, uiState, accountViewModel, scope, pagerState, paddingValues)
            }
        }
    )
}

// Appends an empty entry, then scrolls the pager to the last page after a short delay.
internal fun addNewScreen(
    uiState: AccountUiState.EditAdditionalContent,
    accountViewModel: AccountViewModel,
    scope: CoroutineScope,
    pagerState: PagerState,
    additionalContent: List<AdditionalContentType>
) {
    // Runs in a coroutine because both delay and scrollToPage are suspend functions.
    scope.launch {
        // Copies the current list rather than mutating the one held by uiState, then appends an
        // empty text entry at the end.
        val updatedAdditionalContent = uiState.updatedAdditionalContent.toMutableList()
        updatedAdditionalContent.add(AdditionalContentType.AdditionalContent.createEmptyEntry())
        // The view model receives the complete new list. The pager sees the new page count only
        // after the resulting state change recomposes the screen.
        accountViewModel.updateAdditionalContent(
            uiState,
            updatedAdditionalContent
        )
        // The short pause gives the updated list time to reach the pager before the scroll.
        // Without it, the scroll could target a page the pager does not yet count.
        delay(20L)
        // If additionalContent is the list before the append, its size is the index of the new
        // entry. For example, with 2 existing entries the new one is page 2.
        pagerState.scrollToPage(additionalContent.size)

    }
}

// Layout of the first-time view: a centred column with an explainer text and a row
// carrying the action button. Its colours and margins depend on whether the screen
// is shown in multiple panes.
@Composable
internal fun FirstTimeScreen(
    isMultiPane: Boolean,
    onClick: () -> Unit,
) {
    // Multi-pane mode uses the artist background, and single-pane mode uses the pager background.
    // EmptyAdditionalContent uses the same mapping.
    val backgroundColor = if (isMultiPane) {
        MaterialTheme.customColorsPalette.artistBackgroundColor
    } else {
        MaterialTheme.customColorsPalette.pagerBackgroundColor
    }

    // No side margin in multi-pane mode, because the surrounding pane already provides its own
    // spacing.
    val margin = if (isMultiPane) {
        0.dp
    } else {
        defaultMargin
    }

    Column(
        modifier = Modifier
            .background(
                color = backgroundColor
            )
            .padding(horizontal = margin),
        verticalArrangement = Arrangement.Center
    ) {
        SpacerHeight(height = doubleDefaultMargin)
        Text(
            text = stringResource(resource = Res.string.additional_content_explainer_text),
            modifier = Modifier
                .fillMaxWidth(),
            color = MaterialTheme.customColorsPalette.primaryTextColor,
            fontSize = 20.sp,
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Start
        )
        SpacerHeight(height = defaultMargin)
        Row(
            modifier = Modifier
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
        ) {

            // The click is routed through singleClick instead of calling onClick directly.
            Button(
                onClick = {
                    singleClick(action = onClick)
                },
                colors = ButtonDefaults.buttonColors(
                    backgroundColor = MaterialTheme.customColorsPalette.buttonColorOne,
                ),
                content = {
                    ButtonText(text = stringResource(resource = Res.string.new_event))
                }
            )

        }
    }
}

/**
 * A notice whose whole column is clickable, so a tap anywhere on it calls onClick. As its text
 * says, saving while the list is empty clears all previously saved screens.
 */
@Composable
internal fun EmptyAdditionalContent(
    isMultiPane: Boolean,
    onClick: () -> Unit
) {
    Column(
        modifier = Modifier
            .background(if (!isMultiPane) MaterialTheme.customColorsPalette.pagerBackgroundColor
                         else MaterialTheme.customColorsPalette.artistBackgroundColor)
            .clickable(
                onClick = onClick
            ),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start
    ) {
        SpacerHeight(doubleDefaultMargin)
        Text(
            modifier = Modifier
                .fillMaxWidth(),
            textAlign = TextAlign.Center,
            text = "No Additional Content\n\nTap Here To Add Content\n\nTo Delete All Previously Created Screens, Tap Save Above",
            fontSize = headerFontSize,
            fontWeight = FontWeight.Bold,
            color = MaterialTheme.customColorsPalette.primaryTextColor

        )
        SpacerHeight(defaultMargin)
    }
}

// Lays out the tab bar, the add and reorder buttons, the delete button and the content pager.
@Composable
internal fun EditAdditionalContentScreen(
    isMultiPane: Boolean,
    pagerState: PagerState,
    value: List<AdditionalContentType>,
    onPageChanged: (Int) -> Unit,
    onContentChanged: (Int, AdditionalContentType) -> Unit,
    addNewScreen: () -> Unit,
    removeScreen: (Int) -> Unit,
    reorderTabs: () -> Unit
) {

    // One colour set is built per composition and shared by every field on every page, so all
    // pages look the same.
    val textFieldColors = NonBrandedTextFieldColors()

    // This flag is local to this overload and separate from the one created in the top-level
    // screen. It is passed to every page to open the per-page reorder flow.
    val openReorderDialog = remember { mutableStateOf(false) }
    // A single delete flag for all pages. Any composed page that reads it may draw the dialog, and
    // confirming it removes pagerState.currentPage, not the index of the page that drew it.
    val deleteScreenDialog = remember { mutableStateOf(false) }

    // Pairs each type with its localized label. Only the types are passed to the pages, and this
    // list order sets the dropdown order: Web first, then Text.
    val screenTypeList = listOf(
        Pair(stringResource(AdditionalContentScreenType.Web.display), AdditionalContentScreenType.Web),
        Pair(stringResource(AdditionalContentScreenType.Text.display), AdditionalContentScreenType.Text)
    )

    Column(
        horizontalAlignment = Alignment.Start
    ) {

        if (isMultiPane) {
            SpacerHeight(halfDefaultMargin)
        }

        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {

            // Weight 1f lets the tab bar take whatever width is left after the fixed 48dp icon
            // buttons.
            Box(modifier = Modifier.weight(1f)) {
                // Tabs with a blank title are labelled "Screen Title", and every tab gets the same
                // icon colour. The integer argument is 4 in multi-pane mode and 2 otherwise.
                ColoredPagingTabBar(
                    pagerState.currentPage,
                    true,
                    value.map { if(it.screenTitle.isBlank()) "Screen Title" else it.screenTitle },
                    value.map { MaterialTheme.customColorsPalette.toolbarIconColors },
                    if (isMultiPane) 4 else 2,
                    onPageChanged
                )
            }

            // The reorder button appears only with two or more entries. With zero or one entry
            // there is no order to change.
            if (value.count() > 1) {
                IconButton(
                    modifier = Modifier
                        .height(56.dp)
                        .width(48.dp)
                        .background(color = MaterialTheme.customColorsPalette.toolbarBackground),
                    onClick = reorderTabs,
                    content = { Icon(Icons.Default.Menu, contentDescription = null, modifier = Modifier.size(24.dp))},
                )
            }

            // The add button is always shown, including when the list is empty.
            IconButton(
                modifier = Modifier
                    .height(56.dp)
                    .width(48.dp)
                    .background(color = MaterialTheme.customColorsPalette.toolbarBackground),
                onClick = addNewScreen,
                content = { Icon(Icons.Default.Add, contentDescription = null, modifier = Modifier.size(24.dp))},
            )

        }

        // Keyed on Unit, so the collector starts once and keeps running. snapshotFlow emits
        // whenever currentPage changes, and distinctUntilChanged drops repeats, so swipes report
        // the page through onPageChanged just as tab taps do.
        LaunchedEffect(Unit) {
            snapshotFlow { pagerState.currentPage }.distinctUntilChanged().collect { page ->
                onPageChanged(page)
            }
        }

        SpacerHeight(defaultMargin)

        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {

            val colors = ButtonDefaults.buttonColors(
                backgroundColor = MaterialTheme.customColorsPalette.buttonColorOne,
            )

            // Tapping delete only raises the shared flag. Removal happens later, in the dialog's
            // confirmation handler.
            Button(
                onClick = { singleClick { deleteScreenDialog.value = true } },
                colors = colors
            ) {
                RemoveNewScreenButtonText(value, pagerState)
            }
            // The trailing spacer appears only in single-pane mode, matching the horizontal margin
            // the pages use there.
            if(!isMultiPane) {
                SpacerWidth(defaultMargin)
            }
        }

        val backgroundColor = if (isMultiPane) MaterialTheme.customColorsPalette.artistBackgroundColor
                              else MaterialTheme.customColorsPalette.pagerBackgroundColor
        // Fills the remaining space with one EditAdditionalContentPage per entry. The page index
        // the pager supplies is used to index value, so value must have at least as many entries
        // as the pager has pages.
        HorizontalPager(
            state = pagerState,
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight()
                .background(backgroundColor),
            pageSpacing = halfDefaultMargin,
            verticalAlignment = Alignment.Top,
        ) { page ->
            EditAdditionalContentPage(isMultiPane, value, textFieldColors, onContentChanged, deleteScreenDialog, removeScreen, pagerState, screenTypeList.map { it.second }, openReorderDialog, page = page)
        }
    }
}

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
    // Remembered without a key, so it is derived only when this page is first composed: a text
    // entry maps to Text and a web entry maps to Web. Because the when is used as a value, it must
    // be exhaustive, so these two subtypes are the only ones.
    val screenType: MutableState<AdditionalContentScreenType> = remember {
        mutableStateOf(
            when (value[page]) {
                is AdditionalContentType.AdditionalContent -> AdditionalContentScreenType.Text
                is AdditionalContentType.AdditionalContentWeb -> AdditionalContentScreenType.Web
            }
        )
    }

    // imePadding is applied after verticalScroll and padding, so the keyboard inset pushes up the
    // scrollable content of this page.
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
        // Every keystroke goes to ContentTitleChanged with the full list, this page's index and
        // the new text, which builds the changed entry for onContentChanged.
        InputTextField(
            value = value[page].screenTitle,
            label = stringResource(Res.string.additional_content_user_screen_title_header),
            colors = textFieldColors,
            singleLine = true
        ) {
            ContentTitleChanged(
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
            // The shown label follows the remembered screenType. ScreenTypeSelected receives that
            // state along with the page data so it can update the label and the entry together.
            OutlinedDropDown(
                isEnabled = true,
                modifier = Modifier.padding(bottom = defaultMargin),
                hint = "Content Type",
                selected = stringResource(screenType.value.display),
                textFieldColors = textFieldColors,
                onItemSelected = { ScreenTypeSelected(screenType, onContentChanged, page, value, it) },
                items = { screenTypeList }
            )
        }

        // When the entry's title is blank, the dialog message uses a fallback name instead. For
        // example, an untitled page is named with the empty-screen-name string.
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
                // The trailing content lambda of OkCancelDialog also clears the flag, so every
                // exit from the dialog resets the same state.
                deleteScreenDialog.value = false
            }
        }

        // Held in a local val so the when branches below can smart-cast it to the concrete entry
        // type.
        val currentPage = value[page]
        when (currentPage) {
            is AdditionalContentType.AdditionalContentWeb -> {
                // URL edits and placeholder changes both go through onContentChanged, with this
                // page's index and the web entry captured at this composition.
                LinkTextField(
                    showError = false,
                    textFieldColors = textFieldColors,
                    value = currentPage.url,
                    canRemove = false,
                    label = Res.string.additional_content_screen_type_web,
                    placeholder = Res.string.additional_content_screen_type_web,
                    onValueChange = { WebUrlChanged(onContentChanged, page, currentPage, it) },
                    onPlaceholderChanged = { WebUrlCleared(onContentChanged, page, currentPage, it) }
                )
            }

            is AdditionalContentType.AdditionalContent -> {
                // The reorder button appears only when the text entry holds two or more items.
                if (currentPage.additionalContent.size > 1) {
                    SpacerHeight(defaultMargin)
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        Spacer(Modifier.weight(1f))
                        // This raises the flag passed down from the callback-based overload. That
                        // flag is separate from the reorder flag created in the top-level screen.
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

                // A lazy list inside a vertically scrolling Column would otherwise get an
                // unbounded height, which Compose rejects. The large finite maximum keeps the list
                // measurable while still letting it grow to its full content.
                LazyColumn(
                    modifier = Modifier.heightIn(max = 20000.dp)
                ) {
                    // Both the outer ColumnScope and this LazyListScope are passed explicitly,
                    // because AddAdditionalContentItems needs both receivers and only one can be implicit
                    // here.
                    AddAdditionalContentItems(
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
        // Bottom spacing, so the last field does not sit flush against the pager's edge when
        // scrolled to the end.
        SpacerHeight(defaultMargin)
    }
}
