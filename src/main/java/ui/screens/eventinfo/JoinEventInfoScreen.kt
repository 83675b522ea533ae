/*
 * Shows a published event that the user can join, along with an option for push notifications. The
 * outer composable collects the view model's state flow and shows a loading animation while
 * loading. Otherwise it wraps the state-driven content in a themed Scaffold whose back button pops
 * the navigator. The inner overload picks what to show from the state: account details plus an
 * open-event card, an upgrade prompt, or a hand-off to the home screen. On every platform except
 * desktop, a lifecycle-bound effect calls observeNotifications each time the screen resumes.
 */
package ui.screens.eventinfo

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Card
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.ScaffoldState
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.repeatOnLifecycle
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import coil3.compose.LocalPlatformContext
import common.TimeProvider
import common.isMultiPaneUi
import common.states.EnabledState
import di.ContentSource
import di.OSPlatform
import di.OpenOSSettings
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.plus
import models.customColorsPalette
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.account_about_upgrade_required_message
import org.jetbrains.compose.resources.stringResource
import org.koin.compose.koinInject
import ui.elements.FullScreenErrorMessage
import ui.elements.PushNotificationsSwitch
import ui.screens.ThemedScreen
import ui.screens.draftSchedule.editing.ImageType
import ui.screens.initialLoading.AnimatedShambaLoading
import ui.screens.myevents.OpenNewHomeScreenFromPush
import ui.screens.settings.getStatusNavigationColorsModifier
import ui.theme.defaultMargin
import ui.theme.halfDefaultMargin

/**
 * Entry composable that owns the Scaffold state, so snackbars raised from the notification switch
 * further down show in this Scaffold.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun JoinEventInfoScreenContent(contentSource: ContentSource, viewModel: EventInfoViewModel) {
    val navigator = LocalNavigator.currentOrThrow
    val uiState by viewModel.eventInfoUiStateFlow.collectAsStateWithLifecycle()
    val osPlatform = koinInject<OSPlatform>()
    val lifecycleOwner = LocalLifecycleOwner.current
    val platformContext = LocalPlatformContext.current
    val openOSSettings = koinInject<OpenOSSettings>()

    val scaffoldState = rememberScaffoldState()
    // Desktop gets no lifecycle observer at all. The effect is only set up for the other
    // platforms.
    if (osPlatform !is OSPlatform.Desktop) {
        // Re-checks the OS settings every time the screen comes back to the foreground
        LaunchedEffect(Unit) {
            // repeatOnLifecycle runs the block each time the lifecycle reaches RESUMED and cancels
            // it when the lifecycle drops below RESUMED. LaunchedEffect(Unit) means this loop is
            // started only once per entry into composition.
            lifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                // Of the three settings variants, only Notifications does any work here.
                // AppSettings and None leave the block empty.
                when (openOSSettings) {
                    is OpenOSSettings.AppSettings -> {}
                    is OpenOSSettings.Notifications -> observeNotifications(
                        platformContext, viewModel
                    )
                    OpenOSSettings.None -> {}
                }
            }
        }
    }

    ThemedScreen(contentSource, isScrolledDown = false, isSingleColor = false) {
        // While the state is Loading, the Scaffold and the back button are not composed, so only
        // the animation fills the themed screen.
        if (uiState is EventInfoUiState.Loading) {
            AnimatedShambaLoading(true, "Loading Event")
        } else {
            BoxWithConstraints {
                Scaffold(
                    backgroundColor = MaterialTheme.customColorsPalette.pagerBackgroundColor,
                    scaffoldState = scaffoldState,
                    modifier = getStatusNavigationColorsModifier(true, MaterialTheme.customColorsPalette.pagerBackgroundColor),
                    topBar = {
                        TopAppBar(
                            backgroundColor = MaterialTheme.customColorsPalette.toolbarBackground,
                            title = {},
                            navigationIcon = {
                                IconButton(onClick = navigator::pop) {
                                    Icon(Icons.Default.ArrowBack, "Home")
                                }
                            },
                        )
                    },
                    content = {
                        if (isMultiPaneUi(this)) {
                            JoinEventInfoScreenContent(viewModel, uiState, scaffoldState)
                        } else {
                            JoinEventInfoScreenContent(viewModel, uiState, scaffoldState)
                        }
                    },
                )
            }
        }
    }
}

/**
 * Overload that dispatches on the state passed in, rather than collecting the flow itself. The
 * caller passes the Scaffold state down so the notification switch can show messages in it.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun JoinEventInfoScreenContent(
    viewModel: EventInfoViewModel,
    uiState: EventInfoUiState,
    scaffoldState: ScaffoldState
) {
    val navigator = LocalNavigator.currentOrThrow

    when (uiState) {
        is EventInfoUiState.Loading -> AnimatedShambaLoading(true, "Loading Event")

        is EventInfoUiState.Loaded -> {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                val publishedEvent = uiState.publishedEvent
                // The weight(1f) modifier makes the account details take all leftover height in
                // the Column. This pins the open-event card to the bottom at its natural size.
                AccountInfoContent(
                    accountId = publishedEvent.accountId,
                    eventId = publishedEvent.eventId,
                    modifier = Modifier.padding(horizontal = defaultMargin).weight(1f),
                    logoType =
                        if (publishedEvent.bannerUrl.isNotBlank()) {
                            // The banner wins whenever its URL is not blank. The icon is used only
                            // when the banner is blank and the image is not, and LogoType.None
                            // only when both are blank. For example, a blank banner with a set
                            // image gives LogoType.Icon.
                            LogoType.Banner(publishedEvent.bannerUrl)
                        } else if (publishedEvent.imageUrl.isNotBlank()) {
                            LogoType.Icon(publishedEvent.imageUrl)
                        } else {
                            LogoType.None
                        },
                    accountName = publishedEvent.accountName,
                    aboutMessage = publishedEvent.about,
                    startDate = publishedEvent.startDate,
                    endDate = publishedEvent.endDate,
                    sponsorImageUrl = ImageType.from(publishedEvent.sponsorImageUrl, null),
                    sponsorClickEndpoint = publishedEvent.sponsorClickUrl,
                    shortLocation = publishedEvent.shortLocation,
                    websiteUrl = publishedEvent.websiteUrl,
                    directions = null,
                    storeUrl = null,
                    socialList = publishedEvent.socialList,
                    isDarkMode = !MaterialTheme.colors.isLight,
                    activeThemeColor = MaterialTheme.customColorsPalette.toolbarBackground,
                    isCommunityEvent = publishedEvent.isCommunityEvent,
                )

                OpenEventContent(viewModel, uiState, scaffoldState)
            }
        }

        is EventInfoUiState.UpgradeRequired -> {
            // The upgrade message is a formatted resource that takes the event's account name as
            // its argument.
            val message = stringResource(
                Res.string.account_about_upgrade_required_message,
                uiState.publishedEvent.accountName
            )
            // The button calls the view model's openStorePage, so the update happens outside the
            // app.
            FullScreenErrorMessage(
                message,
                "Get App Update",
                openPageClick = {
                    viewModel.openStorePage()
                },
            )
        }

        is EventInfoUiState.Selected -> OpenNewHomeScreenFromPush(navigator)
    }
}

/**
 * Card composable that gathers the user's notification choice and passes it along when the event
 * is opened.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun OpenEventContent(
    viewModel: EventInfoViewModel,
    uiState: EventInfoUiState.Loaded,
    scaffoldState: ScaffoldState
) {
    // The time provider supplies today's local date for the comparison below.
    val timeProvider = koinInject<TimeProvider>()
    val osPlatform = uiState.osPlatform
    // One day is added to the end date, so an event ending on day D still passes the check on D +
    // 1 and fails from D + 2 on.
    val isEventInFuture = uiState.publishedEvent.endDate.plus(1, DateTimeUnit.DAY) >= timeProvider.getLocalDate()
    val appNotificationsEnabled = uiState.isAppNotificationsEnabled

    // The remember is keyed on the app-notification state, so any change to that state resets the
    // switch. The switch starts on only when notifications are Enabled and the platform is not
    // desktop. Toggles the user makes last until the key changes.
    val notificationSwitch = remember(appNotificationsEnabled) {
        mutableStateOf(appNotificationsEnabled is EnabledState.Enabled && osPlatform !is OSPlatform.Desktop)
    }

    val navigator = LocalNavigator.currentOrThrow

    val buttonColors = ButtonDefaults.buttonColors(
        backgroundColor = MaterialTheme.customColorsPalette.toolbarBackground,
    )

    Card(
        backgroundColor = MaterialTheme.customColorsPalette.artistBackgroundColor,
    ) {
        Column(
            modifier = Modifier
                .background(MaterialTheme.customColorsPalette.artistBackgroundColor)
                .padding(start = defaultMargin, end = defaultMargin, top = halfDefaultMargin, bottom = halfDefaultMargin),
        ) {
            // The same mutable state is handed to the switch, which writes the user's choice into
            // it. canEnableCheckbox gets the raw enabled state so the switch can decide whether
            // toggling is allowed.
            PushNotificationsSwitch(
                isInEditingMode = false,
                canEnableCheckbox = uiState.isAppNotificationsEnabled,
                isNotificationCheckboxChecked = notificationSwitch,
                scaffoldState = scaffoldState,
                isShown = true,
            )

            // The click reads the switch value at that moment and sends it with the event to
            // openEventClicked. Whatever is on screen when the user taps is what gets acted on.
            Button(
                colors = buttonColors,
                onClick = {
                    viewModel.openEventClicked(uiState.publishedEvent, notificationSwitch.value)
                },
                content = {
                    Text("Open Event")
                }
            )
        }
    }
}
