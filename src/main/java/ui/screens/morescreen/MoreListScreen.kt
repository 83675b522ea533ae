/*
 * Shows a list of extra content pages and lets the user open one, all inside a single screen whose
 * mode is kept in the remembered `moreType` state. `MoreListScreen` hands its `contentSource` to
 * `ThemedScreen`, which supplies the `festivalDay` and `analyticsLogger` used to build the
 * content. Tapping a row logs the title, then either switches the state to show that page's
 * sections in `MoreContent` or passes a web entry's URL to `browseUrl`. System back and the
 * toolbar arrow both close an opened page first and only pop the navigator from the list.
 */
package ui.screens.morescreen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.indication
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.backhandler.BackHandler
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import common.analytics.AnalyticsLogger
import common.getUiColor
import data.account.model.AdditionalContentType
import di.ContentSource
import di.browseUrl
import models.customColorsPalette
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.more_screen_title
import org.jetbrains.compose.resources.stringResource
import ui.elements.SpacerHeight
import ui.screens.FestivalDay
import ui.screens.ThemedScreen
import ui.screens.settings.getStatusNavigationColorsModifier
import ui.theme.defaultMargin
import ui.theme.halfDefaultMargin

/**
 * Voyager screen whose only job is to route its `contentSource` into `ThemedScreen` and render
 * `MoreListScreenContent` with what that supplies.
 */
class MoreListScreen(
    private val contentSource: ContentSource
) : Screen {
    @Composable
    override fun Content() {
        ThemedScreen(contentSource) { festivalDay, analyticsLogger ->
            MoreListScreenContent(
                festivalDay = festivalDay,
                analyticsLogger = analyticsLogger
            )
        }
    }
}

@Composable
fun MoreListScreenContent(
    festivalDay: FestivalDay,
    analyticsLogger: AnalyticsLogger,
) {
    // `currentOrThrow` throws when no Voyager navigator is provided, so this content must be shown
    // inside a `Navigator`.
    val navigator = LocalNavigator.currentOrThrow
    // Survives recomposition but not leaving the composition, so re-entering the screen starts
    // again at the list.
    var moreType by remember { mutableStateOf<MoreType>(MoreType.List) }

    // Back leaves an opened page first, then the screen itself
    val onBack: () -> Unit = remember(navigator) {
        {
            // The lambda is remembered only per navigator, yet it reads `moreType` when invoked,
            // not when created, so it always acts on the current mode.
            when (moreType) {
                is MoreType.Content -> moreType = MoreType.List
                MoreType.List -> navigator.pop()
            }
        }
    }

    // Always enabled, so system back never skips `onBack`; from the list it pops, from an opened
    // page it returns to the list.
    BackHandler(enabled = true, onBack = onBack)

    Scaffold(modifier = getStatusNavigationColorsModifier(festivalDay),
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        when (val currentState = moreType) {
                            is MoreType.Content -> currentState.content.screenTitle
                            // Opened pages use their own `screenTitle`; the list uses the
                            // localized screen title.
                            MoreType.List -> stringResource(Res.string.more_screen_title)
                        },
                        color = MaterialTheme.customColorsPalette.toolbarIconColors
                    )
                },
                navigationIcon = {
                    IconButton(
                        onClick = remember(navigator) {
                            {
                                // Same decision as `onBack`; the two must be changed together or
                                // the arrow and system back will behave differently.
                                when (moreType) {
                                    is MoreType.Content -> moreType = MoreType.List
                                    is MoreType.List -> navigator.pop()
                                }
                            }
                        }
                    ) {
                        // No content description is given, so accessibility services get no label
                        // for this button.
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
                    }
                },
                backgroundColor = festivalDay.getUiColor(themeColor = MaterialTheme.customColorsPalette.toolbarBackground)
            )
        },
        backgroundColor = MaterialTheme.customColorsPalette.pagerBackgroundColor
    ) { paddingValues ->
        when (val currentMoreType = moreType) {
            is MoreType.Content -> {
                // An opened page replaces the list entirely; there is no nested navigation entry
                // for it.
                MoreContent(additionalContent = currentMoreType.content)
            }

            MoreType.List -> {
                // Entries come from the current year's data, in list order.
                MoreList(
                    festivalDay.yearData.additionalContentTypeList,
                    isDarkMode = festivalDay.isDarkMode,
                    onClick = remember(analyticsLogger) {
                        { additionalContent: AdditionalContentType ->
                            analyticsLogger.logMorePageOpened(additionalContent.screenTitle)

                            // Analytics is logged before branching, so both in-app and web entries
                            // are recorded.
                            when (additionalContent) {
                                is AdditionalContentType.AdditionalContent -> {
                                    // Setting the state recomposes the title, the body and the
                                    // back behaviour together.
                                    moreType = MoreType.Content(
                                        additionalContent
                                    )
                                }

                                is AdditionalContentType.AdditionalContentWeb -> {
                                    // Web entries leave `moreType` unchanged, so the user stays on
                                    // the list.
                                    browseUrl(additionalContent.url)
                                }
                            }
                        }
                    }
                )
            }
        }
    }
}

@Composable
fun MoreList(
    additionalContent: List<AdditionalContentType>,
    isDarkMode: Boolean,
    onClick: (AdditionalContentType) -> Unit
) {
    LazyColumn {
        // The index is ignored; each row's click forwards its own item to `onClick`.
        itemsIndexed(additionalContent) { _, item ->
            MoreRow(item, isDarkMode, onClick = { onClick(item) })
        }
    }
}

@Composable
fun MoreRow(
    additionalContent: AdditionalContentType,
    isDarkMode: Boolean,
    onClick: () -> Unit
) {
    // One interaction source per row is shared by `clickable` and `indication`. Since `clickable`
    // draws no indication, the only ripple is the one added below.
    val interactionSource = remember { MutableInteractionSource() }
    // The ripple is white in dark mode and dark grey otherwise, so it stays visible on either
    // background.
    Column(
        Modifier
            .fillMaxWidth()
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = onClick
            )
            .indication(
                interactionSource,
                ripple(color = if (isDarkMode) Color.White else Color.DarkGray)
            ),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start
    ) {
        // The same spacing of `defaultMargin` plus `halfDefaultMargin` above and below keeps the
        // title vertically centred in the row.
        SpacerHeight(defaultMargin + halfDefaultMargin)
        Text(
            text = additionalContent.screenTitle,
            modifier = Modifier.padding(horizontal = defaultMargin),
            color = MaterialTheme.customColorsPalette.primaryTextColor,
            fontSize = 18.sp,
            fontWeight = FontWeight.SemiBold
        )
        SpacerHeight(defaultMargin + halfDefaultMargin)
        // Drawn as a 1 dp strip tinted with the divider colour, spanning the full row width below
        // the spacing.
        Divider(
            modifier = Modifier
                .height(1.dp)
                .fillMaxWidth()
                .background(MaterialTheme.customColorsPalette.settingsDividerColor)
        )
    }
}

@Composable
fun MoreContent(additionalContent: AdditionalContentType.AdditionalContent) {
    // Wrapping the whole list lets the user select and copy the page text.
    SelectionContainer {
        LazyColumn(modifier = Modifier.fillMaxWidth().padding(horizontal = defaultMargin)) {
            // Leading and trailing spacers are separate lazy items, so they scroll away with the
            // content instead of staying fixed.
            item { SpacerHeight(defaultMargin) }
            // Each section shows a semibold header above its body, followed by `halfDefaultMargin`
            // before the next section; an empty list shows only the two spacers.
            itemsIndexed(additionalContent.additionalContent) { _, content ->
                Column {
                    Text(
                        text = content.header,
                        color = MaterialTheme.customColorsPalette.primaryTextColor,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                    Text(
                        text = content.content,
                        color = MaterialTheme.customColorsPalette.primaryTextColor,
                    )
                    SpacerHeight(halfDefaultMargin)
                }
            }

            item { SpacerHeight(defaultMargin) }
        }
    }
}
