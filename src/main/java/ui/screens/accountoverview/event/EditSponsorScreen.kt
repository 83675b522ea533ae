/*
 * Renders the editor for an event's sponsor banner and its click URL, alongside a live preview of
 * the account info page. The public composable keeps the edited image and URL as local state,
 * seeded from the loaded values in uiState. It hands that state to a saveable scaffold, whose
 * validity check compares it with the loaded values, and to a private overload of the same name
 * that draws the fields and the preview. Edits flow back up through the onImageChanged and
 * onClickUrlChanged callbacks. Saving passes the current state to saveSponsorContent. Both layers
 * register a back handler in single-pane mode, and the inner one stands down while a crop session
 * is open.
 */
package ui.screens.accountoverview.event

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Button
import androidx.compose.material.Card
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TopAppBar
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.backhandler.BackHandler
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.attafitamim.krop.core.crop.AspectRatio

import common.states.EnabledState

import di.CroppableImage
import di.isValidUrl

import kotlin.collections.first
import kotlin.collections.last

import models.customColorsPalette

import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.edit_image_name_sponsor
import myapplication.shared.generated.resources.editing_pick_image_empty_no_webp
import myapplication.shared.generated.resources.editing_pick_image_not_empty_no_webp
import myapplication.shared.generated.resources.event_sponsorship_title
import myapplication.shared.generated.resources.sponsor_screen_about_message
import myapplication.shared.generated.resources.sponsor_screen_about_title
import myapplication.shared.generated.resources.sponsor_screen_free_message
import myapplication.shared.generated.resources.sponsor_screen_preview_header
import myapplication.shared.generated.resources.sponsor_screen_preview_subtitle

import org.jetbrains.compose.resources.stringResource

import ui.elements.PushNotificationsSwitch
import ui.elements.SpacerHeight
import ui.screens.accountoverview.AccountSaveableScaffold
import ui.screens.accountoverview.AccountUiState
import ui.screens.accountoverview.AccountViewModel
import ui.screens.accountoverview.DataValidityCheck
import ui.screens.accountoverview.saveSponsorContent
import ui.screens.accountoverview.account.SingleOrMultiPaneLayout
import ui.screens.accountoverview.account.contentTextSize
import ui.screens.accountoverview.account.headerFontSize
import ui.screens.draftSchedule.editing.EditableImage
import ui.screens.draftSchedule.editing.ImageSize
import ui.screens.draftSchedule.editing.ImageType
import ui.screens.draftSchedule.editing.nextTextKeyboardFields
import ui.screens.eventinfo.AccountInfoContent
import ui.screens.eventinfo.LogoType
import ui.screens.signin.NonBrandedTextFieldColors
import ui.theme.defaultMargin
import ui.theme.doubleDefaultMargin
import ui.theme.halfDefaultMargin

/**
 * Entry point. Owns the unsaved edits so that the scaffold's save button, its validity check and
 * the field editors all read the same two state values.
 */
@Composable
fun EditSponsorScreen(
    isMultiPane: Boolean,
    uiState: AccountUiState.EditSponsor,
    accountViewModel: AccountViewModel,
){
    // Keyed on the view model and uiState, so the same exit lambda instance is kept across
    // recompositions until either changes. It is shared by the back handler, the scaffold and the
    // inner screen.
    val onExit = remember(accountViewModel, uiState) {
        {
            accountViewModel.returnToOverview(uiState)
        }
    }

    //Intercept back while editing in the single pane layout.
    BackHandler(!isMultiPane, onExit)

    val scaffoldState = rememberScaffoldState()
    // Remembered without keys, so both values are seeded from uiState only on this call site's
    // first composition and then hold the user's edits across recompositions.
    var imageClickUrl: String? by remember {
        mutableStateOf(uiState.sponsorClickUrl)
    }
    var imageType: ImageType by remember {
        mutableStateOf(uiState.sponsorImageUrl)
    }

    AccountSaveableScaffold(
        isMultiPane = isMultiPane,
        title = stringResource(Res.string.event_sponsorship_title),
        saveState = uiState.processingState,
        scaffoldState = scaffoldState,
        dataValidityCheck = object : DataValidityCheck() {
            override fun isSaveValid(): Boolean {
                // Copied into a local val because a delegated local variable cannot be smart-cast,
                // and the isValidUrl call after the isNullOrBlank check relies on one.
                val clickUrl = imageClickUrl
                return imageType != uiState.sponsorImageUrl ||
                        (clickUrl != uiState.sponsorClickUrl &&
                                (clickUrl.isNullOrBlank() || clickUrl.isValidUrl()))
            }
        },
        onSaveButtonClick = remember(accountViewModel, uiState) {{
            // The lambda is remembered only on the view model and uiState, but it reads imageType
            // and imageClickUrl through their state delegates when it runs, so it always saves the
            // latest edits. A null URL is sent as an empty string.
            accountViewModel.saveSponsorContent(imageType, uiState, imageClickUrl ?: "")
        }},
        returnToOverview = onExit,
        content = { _ ->
            SingleOrMultiPaneLayout(
                isMultiPane = isMultiPane, scrollState = rememberScrollState()
            ) {
                // Calls the private overload below, chosen by its named parameters. The current
                // state goes down and the setters come back through the callbacks.
                EditSponsorScreen(
                    uiState = uiState,
                    accountViewModel = accountViewModel,
                    imageType = imageType,
                    sponsorClickUrl = imageClickUrl,
                    isMultiPane = isMultiPane,
                    initialPadding = defaultMargin,
                    onImageChanged = {newType ->
                        imageType = newType
                    },
                    onClickUrlChanged = {newText ->
                        imageClickUrl = newText
                    },
                    onExit = onExit
                )
            }
        }
    )
}

/**
 * Stateless apart from the crop flag. It lays out the explanatory text, the image and URL editors,
 * and a fixed-size preview built from uiState plus the unsaved edits.
 */
@Composable
private fun EditSponsorScreen(
    uiState: AccountUiState.EditSponsor,
    accountViewModel: AccountViewModel,
    imageType: ImageType,
    sponsorClickUrl: String?,
    isMultiPane: Boolean,
    initialPadding: Dp,
    onImageChanged: (ImageType) -> Unit,
    onClickUrlChanged: (String) -> Unit,
    onExit: () -> Unit
){
    val textFieldColors = NonBrandedTextFieldColors()
    // Set through EditableImage's onCropChanged. While it is true, the back handler below is
    // disabled so that back reaches the crop session first.
    var isCropOpen: Boolean by remember {
        mutableStateOf(false)
    }
    val buttonColors = ButtonDefaults.buttonColors(
        backgroundColor = MaterialTheme.customColorsPalette.toolbarBackground
    )

    //Intercept back while editing, after any crop sessions are exited. Crop takes priority.
    BackHandler(!isMultiPane && !isCropOpen, onExit)
    // imePadding keeps the URL field clear of the on-screen keyboard.
    Column(
        modifier = Modifier
            .fillMaxHeight()
            .fillMaxWidth()
            .imePadding(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        SpacerHeight(initialPadding)

        Text(
            text = stringResource(Res.string.sponsor_screen_free_message),
            modifier = Modifier.fillMaxWidth(),
            color = MaterialTheme.customColorsPalette.primaryTextColor,
            textAlign = TextAlign.Center,
            fontSize = headerFontSize
        )

        SpacerHeight(doubleDefaultMargin)

        Text(
            text = stringResource(Res.string.sponsor_screen_about_title),
            modifier = Modifier.fillMaxWidth(),
            color = MaterialTheme.customColorsPalette.primaryTextColor,
            fontSize = headerFontSize,
            textAlign = TextAlign.Start
        )

        SpacerHeight(defaultMargin)

        Text(
            text = stringResource(Res.string.sponsor_screen_about_message),
            modifier = Modifier.fillMaxWidth(),
            color = MaterialTheme.customColorsPalette.primaryTextColor,
            fontSize = contentTextSize,
            textAlign = TextAlign.Start
        )

        // Sponsor banner picker. Crops are constrained to a 6:1 aspect ratio, only jpg, jpeg and
        // png files are accepted, errors go to the view model's showError, and a selected image is
        // passed straight up through onImageChanged.
        EditableImage(
            isBanner = true,
            fieldName = Res.string.edit_image_name_sponsor,
            imageType = imageType,
            imageSize = ImageSize.Small,
            backgroundColor = Color.Gray,
            pickImageTextEmpty = Res.string.editing_pick_image_empty_no_webp,
            pickImageTextNotEmpty = Res.string.editing_pick_image_not_empty_no_webp,
            croppableImage = CroppableImage.Croppable(listOf(
                AspectRatio(6, 1)
            )),
            supportedFormats = listOf(
                "jpg",
                "jpeg",
                "png"
            ),
            onCropChanged = {
                isCropOpen = it
            },
            onError = { error ->
                accountViewModel.showError(error)
            },
            onSelect = onImageChanged
        )

        SpacerHeight(defaultMargin)

        // A null URL is shown as empty. Once the user edits the field, the state becomes a
        // non-null String. Example: loaded URL null, the user types a character and deletes it;
        // the state is now "", which differs from null and is blank, so the validity check above
        // returns true.
        TextField(
            value = sponsorClickUrl ?: "",
            onValueChange = onClickUrlChanged,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = halfDefaultMargin),
            label = {
                Text(
                    text = "URL if sponsor image is pressed"
                )
            },
            placeholder = {
                Text(text = "URL link, starting with http(s)://")
            },
            keyboardOptions = nextTextKeyboardFields,
            maxLines = 1,
            colors = textFieldColors
        )

        SpacerHeight(doubleDefaultMargin)

        Divider(
            modifier = Modifier
                .height(1.dp)
                .background(MaterialTheme.customColorsPalette.toolbarBackground)
        )

        SpacerHeight(doubleDefaultMargin)

        Text(
            text = stringResource(Res.string.sponsor_screen_preview_header),
            modifier = Modifier.fillMaxWidth(),
            color = MaterialTheme.customColorsPalette.primaryTextColor,
            textAlign = TextAlign.Center,
            fontSize = 18.sp
        )

        Text(
            text = stringResource(Res.string.sponsor_screen_preview_subtitle),
            modifier = Modifier.fillMaxWidth(),
            color = MaterialTheme.customColorsPalette.secondaryTextColor,
            textAlign = TextAlign.Center,
            fontSize = 15.sp
        )

        SpacerHeight(defaultMargin)

        // The preview frame is a fixed 750dp tall, 400dp wide in multi-pane mode and full width
        // otherwise.
        Column(
            modifier = Modifier
                .then(if(isMultiPane) Modifier.width(400.dp) else Modifier.fillMaxWidth())
                .height(750.dp)
                .border(
                    width = 2.dp,
                    color = MaterialTheme.customColorsPalette.toolbarBackground
                )
                .background(MaterialTheme.customColorsPalette.pagerBackgroundColor),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            TopAppBar(
                title = EditSponsorScreenSingletons.accountInfoTitle,
                navigationIcon = EditSponsorScreenSingletons.backButton,
                backgroundColor = MaterialTheme.customColorsPalette.toolbarBackground
            )

            // Renders the account info page in preview mode. weight(1f) gives it whatever height
            // the 750dp frame has left after the app bar and the card below.
            AccountInfoContent(
                isPreview = true,
                accountId = uiState.loadedAccount.accountId,
                eventId = uiState.yearData.eventId,
                modifier = Modifier
                    .padding(horizontal = defaultMargin)
                    .weight(1f),
                logoType = when {
                    // A non-blank banner URL wins over the icon. If both are set, the preview
                    // shows LogoType.Banner. If both are blank, it shows LogoType.None.
                    uiState.loadedAccount.bannerImageUrl.isNotBlank() -> LogoType.Banner(uiState.loadedAccount.bannerImageUrl)
                    uiState.loadedAccount.iconImageUrl.isNotBlank() -> LogoType.Icon(
                        uiState.loadedAccount.iconImageUrl
                    )

                    else -> LogoType.None
                },
                accountName = uiState.loadedAccount.accountName,
                websiteUrl = uiState.loadedAccount.websiteUrl,
                aboutMessage = uiState.yearData.about,
                startDate = uiState.yearData.dateList.first().date,
                endDate = uiState.yearData.dateList.last().date,
                shortLocation = uiState.yearData.directions?.shortLocation() ?: "",
                socialList = uiState.loadedAccount.socialList,
                sponsorImageUrl = imageType,
                sponsorClickEndpoint = sponsorClickUrl,
                directions = uiState.yearData.directions,
                storeUrl = uiState.loadedAccount.storeUrl,
                isDarkMode = !MaterialTheme.colors.isLight,
                activeThemeColor = MaterialTheme.customColorsPalette.toolbarBackground,
                isCommunityEvent = uiState.loadedAccount.isCommunityEvent,
            )
            Card(
                backgroundColor = MaterialTheme.customColorsPalette.artistBackgroundColor
            ) {
                Column(
                    modifier = Modifier
                        .background(MaterialTheme.customColorsPalette.artistBackgroundColor)
                        .padding(start = defaultMargin, top = defaultMargin, end = defaultMargin, bottom = halfDefaultMargin),
                    horizontalAlignment = Alignment.Start
                ) {
                    // Fixed display values for the preview: not editing, enabled, checked, and
                    // given its own scaffold state that is separate from the screen's.
                    PushNotificationsSwitch(
                        isInEditingMode = false,
                        canEnableCheckbox = EnabledState.Enabled,
                        isNotificationCheckboxChecked = mutableStateOf(true),
                        scaffoldState = rememberScaffoldState(),
                        isShown = true,
                    )

                    // Shown only as part of the preview. Its click handler is empty, so pressing
                    // it does nothing.
                    Button(
                        onClick = {  },
                        colors = buttonColors
                    ) {
                        Text("Ticket purchase to Event")
                    }
                }
            }
        }
    }
}
