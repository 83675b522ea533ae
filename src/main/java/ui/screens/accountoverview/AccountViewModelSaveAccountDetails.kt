/*
 * Saves edits to a festival account by uploading any new images, then writing the account and,
 * when one is found, its published event in a single repository call. Both public entry points
 * launch the shared private steps in viewModelScope and differ only in what they do once the save
 * succeeds. Progress goes out through an onProcessing callback, which each entry point turns into
 * a copy of its own edit state. On any failure the steps set an error snackbar and report
 * NotProcessing; on success they pass the new account to onComplete instead.
 */
package ui.screens.accountoverview

import androidx.lifecycle.viewModelScope
import data.account.ResultOf
import data.account.model.Account
import data.publishedevents.models.PublishedEvent

import extensions.toFirebaseSearchList
import kotlinx.coroutines.launch

import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.error_generic_message
import myapplication.shared.generated.resources.error_uploading_image_message

import ui.screens.draftSchedule.editing.ImageType

/**
 * The steps run in a fixed order: look up the published event, upload the banner, upload the icon,
 * build the copies, then save. A failed banner upload returns before the icon upload is tried, and
 * nothing is saved.
 */
private suspend fun AccountViewModel.saveAccountDetailsSteps(
    onProcessing: suspend (ProcessingState) -> Unit,
    account: Account,
    accountData: FestivalAccountEditableData,
    onComplete: suspend (Account) -> Unit
) {
    onProcessing(ProcessingState.Processing)
    // A failed lookup is not treated as an error; the save still goes ahead with a null published
    // event, so only the account changes.
    val publishedEvent: PublishedEvent? = when (val result = publishedEventRepository.getPublishedEvent(account.accountId)) {
        is ResultOf.Failure -> null
        is ResultOf.Success -> result.result
    }

    // The banner value depends on the image type: a new file is uploaded and its returned result
    // is used, None clears it to an empty string, and URL keeps the account's current banner.
    val banner = when (val image = accountData.bannerImageType) {
        is ImageType.File -> {
            @Suppress("KotlinConstantConditions")
            val uploadResult = imageUploader.uploadImage(image, account.accountId, "")

            when (uploadResult) {
                is ResultOf.Failure -> {
                    logger.e("updateAccountDetails Banner Upload Error", uploadResult.exception)
                    _errorMessageStateFlow.value = SnackbarMessage(
                        title = Res.string.error_uploading_image_message,
                        errorCode = getImageUploadErrorCode(uploadResult.exception)
                    )
                    // Returning here skips every later step, and the screen leaves processing with
                    // the user's edits still held in its state.
                    onProcessing(ProcessingState.NotProcessing)
                    return
                }

                is ResultOf.Success -> uploadResult.result
            }
        }

        is ImageType.None -> ""
        is ImageType.URL -> account.bannerImageUrl
    }

    // The icon is chosen the same way as the banner, but its value also becomes the published
    // event's imageUrl.
    val icon = when (val image = accountData.iconImageType) {
        is ImageType.File -> {
            @Suppress("KotlinConstantConditions")
            val uploadResult = imageUploader.uploadImage(image, account.accountId, "")

            when (uploadResult) {
                is ResultOf.Failure -> {
                    logger.e("updateAccountDetails Icon Upload Error", uploadResult.exception)
                    _errorMessageStateFlow.value = SnackbarMessage(
                        title = Res.string.error_uploading_image_message,
                        errorCode = getImageUploadErrorCode(uploadResult.exception)
                    )
                    onProcessing(ProcessingState.NotProcessing)
                    return
                }

                is ResultOf.Success -> uploadResult.result
            }
        }

        is ImageType.None -> ""
        is ImageType.URL -> account.iconImageUrl
    }

    // A non-blank pending social entry is appended to the existing list
    val newSocialList = if (accountData.newSocial.isBlank()) {
        accountData.socialList
    } else {
        accountData.socialList.toMutableList().apply { add(accountData.newSocial) }
    }
    val newAccount = account.copy(
        accountName = accountData.festivalName,
        websiteUrl = accountData.websiteUrl,
        storeUrl = accountData.storeUrl,
        supportEmail = accountData.supportEmail,
        bannerImageUrl = banner,
        iconImageUrl = icon,
        socialList = newSocialList,
    )
    // The published event copies its fields from the new name. For example, "Summer Fest" gives
    // the short name "summer fest", and the search list is built from that name.
    val newPublishedEvent = publishedEvent?.copy(
        accountName = accountData.festivalName,
        festivalShortName = accountData.festivalName.lowercase(),
        festivalSearch = accountData.festivalName.toFirebaseSearchList(),
        imageUrl = icon,
        websiteUrl = accountData.websiteUrl,
        socialList = newSocialList
    )

    // The account and its published event, or null, are written together in one call.
    val result = accountRepo.editAccount(
        account = newAccount,
        publishedEvent = newPublishedEvent
    )

    when (result) {
        is ResultOf.Failure -> {
            logger.e("updateAccountDetails Error", result.exception)
            _errorMessageStateFlow.value = SnackbarMessage(
                title = Res.string.error_generic_message
            )
            // Only a failure resets processing here; on success, onComplete replaces the whole
            // state instead.
            onProcessing(ProcessingState.NotProcessing)
        }

        is ResultOf.Success -> {
            onComplete(newAccount)
        }
    }
}

/** Saves the edited account, then shows the account again with its new details. */
fun AccountViewModel.saveAccountDetails(uiState: AccountUiState.EditAccount, accountData: FestivalAccountEditableData) {
    // The launch is not awaited, so this function returns before any upload or save finishes.
    viewModelScope.launch {
        saveAccountDetailsSteps(
            onProcessing = {
                _accountUiStateFlow.value = uiState.copy(updatedFestivalAccountSpecificData = accountData, processingState = it)
            },
            account = uiState.loadedAccount,
            accountData = accountData,
        ) { newAccount ->
            _accountUiStateFlow.value = accountOpenedState(newAccount, uiState.accountList.withAccount(newAccount), uiState.accountUsers)
        }
    }
}

/** Saves the account edited from an event, then returns to that event's overview. */
fun AccountViewModel.saveAccountDetails(uiState: AccountUiState.EditAccountFromEvent, accountData: FestivalAccountEditableData) {
    viewModelScope.launch {
        saveAccountDetailsSteps(
            onProcessing = {
                _accountUiStateFlow.value = uiState.copy(updatedFestivalAccountSpecificData = accountData, processingState = it)
            },
            account = uiState.loadedAccount,
            accountData = accountData,
        ) { newAccount ->
            returnToOverview(uiState.copy(loadedAccount = newAccount, accountList = uiState.accountList.withAccount(newAccount)))
        }
    }
}
