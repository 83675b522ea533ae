/*
 * Extension functions on AccountViewModel that move the account screen between states by writing
 * _accountUiStateFlow. The edit functions copy the loaded event's shared fields (year data, event
 * reference, account, account list, app mode and users) into the matching edit state and seed any
 * editable value from the stored year data. The update functions replace that value in the current
 * edit state. The save functions launch a coroutine that passes a copy of yearData with the edited
 * field to saveEditedYearData, which reports progress through the state copy its lambda builds.
 */
package ui.screens.accountoverview.event

import androidx.lifecycle.viewModelScope
import data.account.model.AdditionalContentType
import data.account.model.Directions
import data.account.model.Faq
import kotlinx.coroutines.launch
import ui.screens.accountoverview.AccountUiState
import ui.screens.accountoverview.AccountViewModel
import ui.screens.accountoverview.EventLoadedData
import ui.screens.accountoverview.saveEditedYearData
import ui.screens.draftSchedule.editing.ImageType

// The event menu's content editors: opening each one from a loaded event, and their saves.

/** Settings key: the additional content explainer was dismissed once. */
private const val ADDITIONAL_CONTENT_EXPLAINER_SEEN_KEY = "isAdditionalContentFirstTimeDialogSeen"

fun AccountViewModel.editAbout(uiState: EventLoadedData) = with(uiState) {
    _accountUiStateFlow.value = AccountUiState.EditAbout(yearData, eventReference, loadedAccount, accountList, appMode, accountUsers)
}

fun AccountViewModel.editDirections(uiState: EventLoadedData) = with(uiState) {
    _accountUiStateFlow.value = AccountUiState.EditDirections(yearData, eventReference, loadedAccount, accountList, appMode, accountUsers)
}

fun AccountViewModel.editFaq(uiState: EventLoadedData) = with(uiState) {
    _accountUiStateFlow.value = AccountUiState.EditFaq(yearData, eventReference, loadedAccount, accountList, appMode, accountUsers)
}

/**
 * updatedMap starts as the stored map, which is what EditMapScreen's save check compares against.
 */
fun AccountViewModel.editMap(uiState: EventLoadedData) = with(uiState) {
    _accountUiStateFlow.value = AccountUiState.EditMap(
        yearData, eventReference, loadedAccount, accountList, appMode, accountUsers,
        updatedMap = ImageType.from(yearData.mapUrl, null),
    )
}

/**
 * Both the sponsor image and its click URL start from the stored year data values.
 */
fun AccountViewModel.editSponsors(uiState: EventLoadedData) = with(uiState) {
    _accountUiStateFlow.value = AccountUiState.EditSponsor(
        yearData, eventReference, loadedAccount, accountList, appMode, accountUsers,
        sponsorImageUrl = ImageType.from(yearData.sponsorImageUrl, null),
        sponsorClickUrl = yearData.sponsorClickUrl,
    )
}

/** Opens the saved pages on the first one; the explainer shows until it was dismissed once. */
fun AccountViewModel.editAdditionalContent(uiState: EventLoadedData) = with(uiState) {
    // The settings lookup defaults to false when the key was never written, so the first opening
    // shows the explainer.
    _accountUiStateFlow.value = AccountUiState.EditAdditionalContent(
        yearData, eventReference, loadedAccount, accountList, appMode, accountUsers,
        updatedAdditionalContent = yearData.additionalContentTypeList,
        pagerPage = 0,
        isShowFirstTimeDialog = !settings.getBoolean(ADDITIONAL_CONTENT_EXPLAINER_SEEN_KEY, false),
    )
}

fun AccountViewModel.firstTimeAdditionalContentDialogSeen(uiState: AccountUiState.EditAdditionalContent) {
    // The flag is written to settings before the state changes, so every later
    // editAdditionalContent call reads it as seen.
    settings.putBoolean(ADDITIONAL_CONTENT_EXPLAINER_SEEN_KEY, true)
    _accountUiStateFlow.value = uiState.copy(isShowFirstTimeDialog = false)
}

/** The edited pages, kept in the state until saved. */
fun AccountViewModel.updateAdditionalContent(
    uiState: AccountUiState.EditAdditionalContent,
    updatedAdditionalContent: List<AdditionalContentType>,
) {
    _accountUiStateFlow.value = uiState.copy(updatedAdditionalContent = updatedAdditionalContent)
}

/** The pager's page, so that the editor reopens on it. */
fun AccountViewModel.updateAdditionalPage(page: Int) {
    (_accountUiStateFlow.value as? AccountUiState.EditAdditionalContent)?.let {
        // Acts only while the additional content editor is the current state; in any other state
        // the page change is dropped, because there is no EditAdditionalContent to copy.
        _accountUiStateFlow.value = it.copy(pagerPage = page)
    }
}

fun AccountViewModel.saveAbout(uiState: AccountUiState.EditAbout, about: String) {
    viewModelScope.launch {
        // The lambda turns each processing state into a copy of the uiState passed in, so the
        // progress shows on this editor; that copy is of the state captured when save was called,
        // not of whatever the flow holds later.
        saveEditedYearData(uiState, uiState.yearData.copy(about = about)) { uiState.copy(processingState = it) }
    }
}

fun AccountViewModel.saveDirections(uiState: AccountUiState.EditDirections, directions: Directions) {
    viewModelScope.launch {
        saveEditedYearData(uiState, uiState.yearData.copy(directions = directions)) { uiState.copy(processingState = it) }
    }
}

fun AccountViewModel.saveFaq(uiState: AccountUiState.EditFaq, faqList: List<Faq>) {
    viewModelScope.launch {
        saveEditedYearData(uiState, uiState.yearData.copy(faqList = faqList)) { uiState.copy(processingState = it) }
    }
}
