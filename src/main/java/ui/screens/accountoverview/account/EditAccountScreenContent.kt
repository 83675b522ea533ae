/*
 * Presents an editable copy of an account's details and reports every edit upward while keeping
 * its own copy for display and validation. Each field writes through one local callback that
 * replaces the whole data object, so the local copy, the caller's state and the Save check stay in
 * step. The scaffold's validity check compares that copy with the data first shown, and Save
 * passes the current copy to saveAllDetailsAndNext. The two image fields share one cropping flag
 * that holds Save back while a crop is open, and their errors go to the view model.
 */
package ui.screens.accountoverview.account

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.TextField
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.attafitamim.krop.core.crop.AspectRatio
import di.CroppableImage
import di.KmmBackHandler
import di.isValidUrl
import models.customColorsPalette
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.account_banner_label
import myapplication.shared.generated.resources.account_details_title
import myapplication.shared.generated.resources.account_icon_label
import myapplication.shared.generated.resources.account_name_label
import myapplication.shared.generated.resources.account_new_social_label
import myapplication.shared.generated.resources.account_screen_edit_account_button_text
import myapplication.shared.generated.resources.account_social_add_button
import myapplication.shared.generated.resources.account_social_label
import myapplication.shared.generated.resources.account_store_url_text
import myapplication.shared.generated.resources.account_support_email_label
import myapplication.shared.generated.resources.account_url_placeholder
import myapplication.shared.generated.resources.account_website_url_text
import myapplication.shared.generated.resources.editing_pick_image_empty_no_webp
import myapplication.shared.generated.resources.editing_pick_image_not_empty_no_webp
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.stringResource
import ui.elements.SpacerHeight
import ui.screens.accountoverview.AccountSaveableScaffold
import ui.screens.accountoverview.AccountViewModel
import ui.screens.accountoverview.DataValidityCheck
import ui.screens.accountoverview.FestivalAccountEditableData
import ui.screens.accountoverview.ProcessingState
import ui.screens.draftSchedule.editing.EditableImage
import ui.screens.draftSchedule.editing.ImageSize
import ui.screens.draftSchedule.editing.ImageType
import ui.screens.draftSchedule.editing.LinkTextField
import ui.screens.draftSchedule.editing.nextTextKeyboardFields
import ui.screens.signin.NonBrandedTextFieldColors
import ui.theme.defaultMargin
import ui.theme.halfDefaultMargin

/** Where the account editor was opened from: the account itself or an event's menu. */
enum class EditAccountLocation(val title: StringResource) {
    /**
     * The title resource is the text the editor's toolbar shows when it is opened from this place.
     */
    Account(Res.string.account_screen_edit_account_button_text),
    Event(Res.string.account_details_title),
}

/**
 * The account editor: name, links, support e-mail, banner and icon (picked from files, uploaded on
 * save), socials. Each change goes to updateChangedDetails; Save hands the edited data on.
 */
@Composable
fun EditAccountScreenContent(
    isMultiPane: Boolean,
    location: EditAccountLocation,
    updatedAccountData: FestivalAccountEditableData,
    processingState: ProcessingState,
    accountViewModel: AccountViewModel,
    updateChangedDetails: (FestivalAccountEditableData) -> Unit,
    saveAllDetailsAndNext: (FestivalAccountEditableData) -> Unit,
    onExit: () -> Unit,
) {
    // Only the single-pane layout claims the system back action here; in multi-pane this screen
    // leaves back handling to its host.
    if (!isMultiPane) {
        KmmBackHandler(onExit)
    }
    // Edited here and reported on each change, so fast typing never reads a stale state back.
    val initialData = remember { updatedAccountData }
    // Both remembered values are taken from updatedAccountData on first composition only. remember
    // has no key here, so a later updatedAccountData does not reset them, and initialData stays
    // the baseline for the unchanged check.
    var accountData by remember { mutableStateOf(updatedAccountData) }
    // Every field edit goes through here: the local copy is replaced first and then handed to the
    // caller, so the next keystroke builds its copy from the newest value.
    val changeDetails: (FestivalAccountEditableData) -> Unit = {
        accountData = it
        updateChangedDetails(it)
    }
    // Set by either image field's crop callback; while it is true, Save stays disabled.
    var isCropping by remember { mutableStateOf(false) }
    val colors = NonBrandedTextFieldColors()
    AccountSaveableScaffold(
        isMultiPane = isMultiPane,
        title = stringResource(location.title),
        saveState = processingState,
        scaffoldState = rememberScaffoldState(),
        dataValidityCheck = object : DataValidityCheck() {
            // Save is allowed only when no crop is open, something differs from initialData, the
            // name is not blank, and each of the two URLs is blank or valid. A name of three
            // spaces fails isNotBlank, so Save stays off. The social links and the support e-mail
            // take no part in this check.
            override fun isSaveValid() = !isCropping && accountData != initialData && accountData.festivalName.isNotBlank() &&
                listOf(accountData.websiteUrl, accountData.storeUrl).all { it.isBlank() || it.isValidUrl() }
        },
        onSaveButtonClick = { saveAllDetailsAndNext(accountData) },
        returnToOverview = onExit,
    ) {
        // Fills the height, leaves room for the title and scrolls, so the whole form stays
        // reachable on short screens.
        SingleOrMultiPaneLayout(isMultiPane = isMultiPane, isEditState = true, displayTitle = true, scrollState = rememberScrollState()) {
            // Typing replaces only festivalName in a copy of the current data.
            TextField(
                value = accountData.festivalName,
                onValueChange = { changeDetails(accountData.copy(festivalName = it)) },
                modifier = Modifier.fillMaxWidth(),
                label = { Text(stringResource(Res.string.account_name_label)) },
                singleLine = true,
                keyboardOptions = nextTextKeyboardFields,
                colors = colors,
            )
            SpacerHeight(halfDefaultMargin)
            // The error shows only for text that is non-blank and fails isValidUrl, so an empty
            // website field is accepted, matching the Save check. Both callbacks write the same
            // websiteUrl field.
            LinkTextField(
                showError = accountData.websiteUrl.isNotBlank() && !accountData.websiteUrl.isValidUrl(),
                textFieldColors = colors,
                value = accountData.websiteUrl,
                canRemove = accountData.websiteUrl.isNotEmpty(),
                label = Res.string.account_website_url_text,
                placeholder = Res.string.account_url_placeholder,
                onValueChange = { changeDetails(accountData.copy(websiteUrl = it)) },
                onPlaceholderChanged = { changeDetails(accountData.copy(websiteUrl = it)) },
            )
            SpacerHeight(halfDefaultMargin)
            // The same rules as the website field, applied to storeUrl.
            LinkTextField(
                showError = accountData.storeUrl.isNotBlank() && !accountData.storeUrl.isValidUrl(),
                textFieldColors = colors,
                value = accountData.storeUrl,
                canRemove = accountData.storeUrl.isNotEmpty(),
                label = Res.string.account_store_url_text,
                placeholder = Res.string.account_url_placeholder,
                onValueChange = { changeDetails(accountData.copy(storeUrl = it)) },
                onPlaceholderChanged = { changeDetails(accountData.copy(storeUrl = it)) },
            )
            SpacerHeight(halfDefaultMargin)
            // The support e-mail is stored as typed; nothing here checks its form.
            TextField(
                value = accountData.supportEmail,
                onValueChange = { changeDetails(accountData.copy(supportEmail = it)) },
                modifier = Modifier.fillMaxWidth(),
                label = { Text(stringResource(Res.string.account_support_email_label)) },
                singleLine = true,
                keyboardOptions = nextTextKeyboardFields,
                colors = colors,
            )
            // The banner is taken uncropped, and the chosen ImageType replaces bannerImageType.
            AccountImageField(true, Res.string.account_banner_label, accountData.bannerImageType, CroppableImage.NotCroppable, accountViewModel, { isCropping = it }) {
                changeDetails(accountData.copy(bannerImageType = it))
            }
            // The icon can only be cropped to a 1:1 ratio, and its choice replaces iconImageType.
            AccountImageField(false, Res.string.account_icon_label, accountData.iconImageType, CroppableImage.Croppable(listOf(AspectRatio(1, 1))), accountViewModel, { isCropping = it }) {
                changeDetails(accountData.copy(iconImageType = it))
            }
            SpacerHeight(defaultMargin)
            // Each saved social link gets a row tied to its list index. Typing replaces the entry
            // at that index with mapIndexed; the placeholder callback drops it with filterIndexed,
            // so for the list a, b, c, removing index 1 leaves a, c. Unlike the fields above, the
            // error check has no blank test, so an emptied row is flagged whenever isValidUrl
            // rejects empty text.
            accountData.socialList.forEachIndexed { index, social ->
                LinkTextField(
                    showError = !social.isValidUrl(),
                    textFieldColors = colors,
                    value = social,
                    canRemove = true,
                    label = Res.string.account_social_label,
                    placeholder = Res.string.account_url_placeholder,
                    onValueChange = { text ->
                        changeDetails(accountData.copy(socialList = accountData.socialList.mapIndexed { i, it -> if (i == index) text else it }))
                    },
                    onPlaceholderChanged = {
                        changeDetails(accountData.copy(socialList = accountData.socialList.filterIndexed { i, _ -> i != index }))
                    },
                )
                SpacerHeight(halfDefaultMargin)
            }
            // The pending link is also appended when saving without pressing Add.
            LinkTextField(
                showError = accountData.newSocial.isNotBlank() && !accountData.newSocial.isValidUrl(),
                textFieldColors = colors,
                value = accountData.newSocial,
                canRemove = accountData.newSocial.isNotEmpty(),
                label = Res.string.account_new_social_label,
                placeholder = Res.string.account_url_placeholder,
                onValueChange = { changeDetails(accountData.copy(newSocial = it)) },
                onPlaceholderChanged = { changeDetails(accountData.copy(newSocial = it)) },
            )
            // Add appends newSocial to the end of socialList and clears it in one change: for the
            // list a and pending x, the result is a, x. It is enabled only while the pending text
            // passes isValidUrl, and there is no duplicate check, so the same link can be added
            // twice.
            TextButton(
                onClick = { changeDetails(accountData.copy(socialList = accountData.socialList + accountData.newSocial, newSocial = "")) },
                enabled = accountData.newSocial.isValidUrl(),
            ) {
                // The label takes the custom palette's primary text color rather than the button's
                // default content color.
                Text(stringResource(Res.string.account_social_add_button), color = MaterialTheme.customColorsPalette.primaryTextColor)
            }
            SpacerHeight(defaultMargin)
        }
    }
}

/**
 * Wraps EditableImage with the settings both account images share: small size, toolbar background,
 * pick texts that leave out webp, and only jpg, jpeg and png accepted. Errors are passed to
 * accountViewModel.showError, while isBanner, the crop rule and both callbacks come straight from
 * the caller.
 */
@Composable
private fun AccountImageField(
    isBanner: Boolean,
    fieldName: StringResource,
    imageType: ImageType,
    croppableImage: CroppableImage,
    accountViewModel: AccountViewModel,
    onCropChanged: (Boolean) -> Unit,
    onSelect: (ImageType) -> Unit,
) {
    EditableImage(
        isBanner = isBanner,
        fieldName = fieldName,
        imageType = imageType,
        imageSize = ImageSize.Small,
        backgroundColor = MaterialTheme.customColorsPalette.toolbarBackground,
        pickImageTextEmpty = Res.string.editing_pick_image_empty_no_webp,
        pickImageTextNotEmpty = Res.string.editing_pick_image_not_empty_no_webp,
        croppableImage = croppableImage,
        supportedFormats = listOf("jpg", "jpeg", "png"),
        onCropChanged = onCropChanged,
        onError = { accountViewModel.showError(it) },
        onSelect = onSelect,
    )
}
