/*
 * Renders the account area when no account exists, choosing between a demo welcome page and a
 * prompt to add an account. AccountEmptyScreen reads uiState.isShowDemoDialog() to pick the
 * content, then wraps it in one of two layouts based on isMultiPane. The multi-pane layout has a
 * top bar and a 600dp column centred on a coloured background. The single-pane layout fills the
 * screen directly. DemoWelcomeScreen ends with a continue button that calls
 * accountViewModel.demoDialogSeen(uiState). AccountEmptyScreenContent offers addNewAccount and
 * signOut. Every state change goes through the view model; the composables here keep only a
 * remembered scroll position.
 */
package ui.screens.accountoverview.account

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.layout.Spacer
import org.jetbrains.compose.resources.stringResource

import di.AppMode

import models.getCustomColorsPalette

import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.account_add_book_account
import myapplication.shared.generated.resources.account_exit_demo
import myapplication.shared.generated.resources.account_no_account_welcome_message
import myapplication.shared.generated.resources.account_no_account_welcome_title
import myapplication.shared.generated.resources.account_sign_out_button
import myapplication.shared.generated.resources.continue_button
import myapplication.shared.generated.resources.demo_welcome_any_size_bold
import myapplication.shared.generated.resources.demo_welcome_any_size_prefix
import myapplication.shared.generated.resources.demo_welcome_any_size_suffix
import myapplication.shared.generated.resources.demo_welcome_cross_platform
import myapplication.shared.generated.resources.demo_welcome_demo_details
import myapplication.shared.generated.resources.demo_welcome_demo_points_prefix
import myapplication.shared.generated.resources.demo_welcome_desktop_bold
import myapplication.shared.generated.resources.demo_welcome_desktop_suffix
import myapplication.shared.generated.resources.demo_welcome_exit_demo
import myapplication.shared.generated.resources.demo_welcome_features_on_all
import myapplication.shared.generated.resources.demo_welcome_fully_featured_bold
import myapplication.shared.generated.resources.demo_welcome_fully_featured_prefix
import myapplication.shared.generated.resources.demo_welcome_fully_featured_suffix
import myapplication.shared.generated.resources.demo_welcome_mobile_bold
import myapplication.shared.generated.resources.demo_welcome_mobile_suffix
import myapplication.shared.generated.resources.demo_welcome_title
import myapplication.shared.generated.resources.demo_welcome_try_experience

import ui.elements.SpacerHeight
import ui.screens.accountoverview.AccountUiState
import ui.screens.accountoverview.AccountViewModel
import ui.theme.defaultMargin
import ui.theme.doubleDefaultMargin
import ui.theme.halfDefaultMargin

/**
 * Entry point for the no-account state. Its two branches differ only in the inner composable, so a
 * layout change made in one branch must be copied to the other or the demo and non-demo screens
 * will look different.
 */
@Composable
fun AccountEmptyScreen(
    isMultiPane: Boolean,
    uiState: AccountUiState.NoAccountFound,
    accountViewModel: AccountViewModel,
) {
    // The view model's state decides which content appears; once demoDialogSeen is handled there,
    // a new NoAccountFound state with this flag cleared would recompose into the else branch.
    if (uiState.isShowDemoDialog()) {
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Only the multi-pane layout draws its own top bar; the single-pane layout shows no
            // bar from this composable.
            if (isMultiPane) {

                // Elevation 0 keeps the bar flush with the coloured area below it, with no shadow
                // line between them.
                TopAppBar(
                    title = {
                        Text(
                            text = "BatongInfo",
                            fontSize = 24.sp,
                            color = MaterialTheme.getCustomColorsPalette().toolbarIconColors,
                            modifier = Modifier.padding(start = defaultMargin)
                        )
                    },
                    modifier = Modifier.fillMaxWidth(),
                    backgroundColor = MaterialTheme.getCustomColorsPalette().toolbarBackground,
                    elevation = 0.dp
                )

                // Fills whatever height the Column leaves below the top bar and paints the
                // background across the full pane width, so the 600dp column below sits centred
                // with coloured margins on both sides.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(MaterialTheme.getCustomColorsPalette().artistBackgroundColor),
                    contentAlignment = Alignment.Center
                ) {
                    // Compose clamps the fixed width to the incoming constraints. On a 1000dp-wide
                    // pane the column is 600dp with 200dp of background either side. On a 450dp
                    // pane it shrinks to 450dp instead of overflowing.
                    Box(
                        modifier = Modifier.width(600.dp).fillMaxHeight(),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // Horizontal padding is applied before the top and bottom padding; both
                        // only inset the content and do not change the 600dp column's width.
                        Box(
                            modifier = Modifier
                                .padding(horizontal = doubleDefaultMargin)
                                .padding(top = halfDefaultMargin, bottom = doubleDefaultMargin),
                            contentAlignment = Alignment.TopStart
                        ) {
                            // isMultiPane is passed through so DemoWelcomeScreen can let its text
                            // column shrink to its content rather than stretch to the full height.
                            DemoWelcomeScreen(
                                accountViewModel = accountViewModel,
                                uiState = uiState,
                                isMultiPane = isMultiPane
                            )
                        }
                    }
                }
            } else {
                // Unlike the non-demo single-pane box, this one adds no outer padding, because
                // DemoWelcomeScreen pads its scrolling text and its button horizontally itself.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(MaterialTheme.getCustomColorsPalette().artistBackgroundColor),
                    contentAlignment = Alignment.TopStart

                ) {
                    DemoWelcomeScreen(
                        accountViewModel = accountViewModel,
                        uiState = uiState,
                        isMultiPane = isMultiPane
                    )
                }
            }
        }
    } else {
        // Mirrors the demo branch, with AccountEmptyScreenContent as the content instead of
        // DemoWelcomeScreen.
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            if (isMultiPane) {
                TopAppBar(
                    title = {
                        Text(
                            text = "BatongInfo",
                            fontSize = 24.sp,
                            color = MaterialTheme.getCustomColorsPalette().toolbarIconColors,
                            modifier = Modifier.padding(start = defaultMargin)
                        )
                    },
                    modifier = Modifier.fillMaxWidth(),
                    backgroundColor = MaterialTheme.getCustomColorsPalette().toolbarBackground,
                    elevation = 0.dp
                )

                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(MaterialTheme.getCustomColorsPalette().artistBackgroundColor),
                    contentAlignment = Alignment.Center
                ) {
                    Box(
                        modifier = Modifier.width(600.dp).fillMaxHeight(),
                        contentAlignment = Alignment.TopStart
                    ) {
                        Box(
                            modifier = Modifier
                                .padding(horizontal = doubleDefaultMargin)
                                .padding(top = halfDefaultMargin, bottom = doubleDefaultMargin),
                            contentAlignment = Alignment.TopStart
                        ) {
                            AccountEmptyScreenContent(
                                viewModel = accountViewModel,
                                uiState = uiState
                            )
                        }
                    }
                }
            } else {
                // Padding comes after background in the chain, so the background colour also
                // covers the defaultMargin border around the content.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(MaterialTheme.getCustomColorsPalette().artistBackgroundColor)
                        .padding(defaultMargin),
                    contentAlignment = Alignment.TopStart

                ) {
                    AccountEmptyScreenContent(
                        viewModel = accountViewModel,
                        uiState = uiState
                    )
                }

            }
        }
    }
}

/**
 * Demo introduction: a scrollable block of styled text above a continue button. The button sits
 * outside the scrolling area, so it stays reachable however long the translated text gets.
 */
@Composable
internal fun DemoWelcomeScreen(
    accountViewModel: AccountViewModel,
    uiState: AccountUiState.NoAccountFound,
    isMultiPane: Boolean,
) {

    val headlineSize = 24.sp
    val subHeadlineSize = 20.sp
    val textSize = 16.sp
    // Remembered so the scroll offset survives recomposition; it is not saved across configuration
    // or process changes.
    val scrollState = rememberScrollState()

    // Only the background is overridden; content colour and the disabled colours keep the Material
    // defaults.
    val buttonColors = ButtonDefaults.buttonColors(
        backgroundColor = MaterialTheme.getCustomColorsPalette().toolbarBackground,
    )

    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    )
    {
        // With fill = true (single pane), the text column takes all height left after the button,
        // which pushes the button to the bottom of the screen. With fill = false (multi pane), it
        // is sized by its content, so the button sits right under the text. Placing weight before
        // verticalScroll bounds the scroll area's height; this lets long text scroll instead of
        // pushing the button off screen.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .weight(
                        weight = 1f,
                        fill = !isMultiPane
                )
                .padding(horizontal = defaultMargin)
                .verticalScroll(scrollState)
        ) {
            // Top gap inside the scroll area, so it scrolls away with the text rather than staying
            // fixed.
            SpacerHeight(defaultMargin)

            Text(
                text = stringResource(Res.string.demo_welcome_title),
                modifier = Modifier.padding(bottom = doubleDefaultMargin),
                color = MaterialTheme.getCustomColorsPalette().primaryTextColor,
                fontSize = headlineSize,
                fontWeight = FontWeight.Bold
            )
            Text(
                text = stringResource(Res.string.demo_welcome_try_experience),
                modifier = Modifier.padding(bottom = halfDefaultMargin),
                color = MaterialTheme.getCustomColorsPalette().primaryTextColor,
                fontSize = subHeadlineSize,
                fontWeight = FontWeight.Bold
            )
            // Built from three resource strings. The prefix and suffix take the Text's secondary
            // colour. The middle span overrides it with the primary colour and bold weight, so the
            // resources must be split exactly where the emphasis starts and ends.
            Text(
                text = buildAnnotatedString {
                    append(stringResource(Res.string.demo_welcome_fully_featured_prefix))
                    withStyle(
                        SpanStyle(
                            color = MaterialTheme.getCustomColorsPalette().primaryTextColor,
                            fontWeight = FontWeight.Bold
                        )
                    ) { append(stringResource(Res.string.demo_welcome_fully_featured_bold)) }
                    append(stringResource(Res.string.demo_welcome_fully_featured_suffix))
                },
                modifier = Modifier.padding(bottom = halfDefaultMargin),
                color = MaterialTheme.getCustomColorsPalette().secondaryTextColor,
                fontSize = textSize
            )
            // Same three-part emphasis pattern as the previous paragraph; its defaultMargin bottom
            // padding ends this group before the next heading.
            Text(
                text = buildAnnotatedString {
                    append(stringResource(Res.string.demo_welcome_any_size_prefix))
                    withStyle(
                        SpanStyle(
                            color = MaterialTheme.getCustomColorsPalette().primaryTextColor,
                            fontWeight = FontWeight.Bold
                        )
                    ) { append(stringResource(Res.string.demo_welcome_any_size_bold)) }
                    append(stringResource(Res.string.demo_welcome_any_size_suffix))
                },
                modifier = Modifier.padding(bottom = defaultMargin),
                color = MaterialTheme.getCustomColorsPalette().secondaryTextColor,
                fontSize = textSize
            )
            // Section heading styled like the earlier subheading: primary colour, bold,
            // subHeadlineSize.
            Text(
                text = stringResource(Res.string.demo_welcome_cross_platform),
                modifier = Modifier.padding(bottom = halfDefaultMargin),
                color = MaterialTheme.getCustomColorsPalette().primaryTextColor,
                fontSize = subHeadlineSize,
                fontWeight = FontWeight.Bold
            )
            Text(
                text = stringResource(Res.string.demo_welcome_features_on_all),
                modifier = Modifier.padding(bottom = halfDefaultMargin),
                color = MaterialTheme.getCustomColorsPalette().secondaryTextColor,
                fontSize = textSize
            )
            // No prefix here; the bold label comes first and the plain suffix follows in the
            // secondary colour.
            Text(
                text = buildAnnotatedString {
                    withStyle(
                        SpanStyle(
                            color = MaterialTheme.getCustomColorsPalette().primaryTextColor,
                            fontWeight = FontWeight.Bold
                        )
                    ) { append(stringResource(Res.string.demo_welcome_mobile_bold)) }
                    append(stringResource(Res.string.demo_welcome_mobile_suffix))
                },
                modifier = Modifier.padding(bottom = halfDefaultMargin),
                color = MaterialTheme.getCustomColorsPalette().secondaryTextColor,
                fontSize = textSize
            )
            // Same label-then-text pattern as the mobile line; its larger bottom padding ends the
            // platform section before the next heading.
            Text(
                text = buildAnnotatedString {
                    withStyle(
                        SpanStyle(
                            color = MaterialTheme.getCustomColorsPalette().primaryTextColor,
                            fontWeight = FontWeight.Bold
                        )
                    ) { append(stringResource(Res.string.demo_welcome_desktop_bold)) }
                    append(stringResource(Res.string.demo_welcome_desktop_suffix))
                },
                modifier = Modifier.padding(bottom = defaultMargin),
                color = MaterialTheme.getCustomColorsPalette().secondaryTextColor,
                fontSize = textSize
            )
            Text(
                text = stringResource(Res.string.demo_welcome_demo_details),
                modifier = Modifier.padding(bottom = halfDefaultMargin),
                color = MaterialTheme.getCustomColorsPalette().primaryTextColor,
                fontSize = subHeadlineSize,
                fontWeight = FontWeight.Bold
            )
            // The final span sets only bold weight and no colour, so the exit-demo phrase keeps
            // the Text's secondary colour, unlike the earlier bold spans.
            Text(
                text = buildAnnotatedString {
                    append(stringResource(Res.string.demo_welcome_demo_points_prefix))
                    withStyle(
                        SpanStyle(fontWeight = FontWeight.Bold)
                    ) { append(stringResource(Res.string.demo_welcome_exit_demo)) }
                },
                modifier = Modifier.padding(bottom = defaultMargin),
                color = MaterialTheme.getCustomColorsPalette().secondaryTextColor,
                fontSize = textSize
            )

            // Bottom gap inside the scroll area, keeping the last paragraph clear of the button
            // when scrolled to the end.
            SpacerHeight(defaultMargin)

        }
        // The click hands the uiState from this composition to demoDialogSeen. Whatever the view
        // model does with it, the switch away from this screen only happens through the next state
        // it emits.
        Button(
            onClick = {

                accountViewModel.demoDialogSeen(uiState)
            },
            modifier = Modifier
                .padding(horizontal = defaultMargin)
                .padding(bottom = defaultMargin),
            colors = buttonColors,
            content = { Text(stringResource(Res.string.continue_button)) }
        )
    }

}

/**
 * Prompt shown when no account exists and the demo page is not requested. It centres a title, a
 * message and two full-width buttons, one to add an account and one to leave.
 */
@Composable
internal fun AccountEmptyScreenContent(
    viewModel: AccountViewModel,
    uiState: AccountUiState.NoAccountFound,
) {
    // Both buttons share these colours; the second button's label also sets its own text colour
    // explicitly.
    val buttonColors = ButtonDefaults.buttonColors(
        backgroundColor = MaterialTheme.getCustomColorsPalette().toolbarBackground,
    )
    // fillMaxSize plus Center places the column in the middle of the available space, both
    // vertically and horizontally, in either pane layout.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        // The column wraps its content, but each child uses fillMaxWidth, so it ends up as wide as
        // the space it is given.
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            // TextAlign.Center only takes effect because the Text fills the width; a wrap-width
            // Text would have no extra space to align within.
            Text(
                text = stringResource(Res.string.account_no_account_welcome_title),
                modifier = Modifier.fillMaxWidth(),
                color = MaterialTheme.getCustomColorsPalette().primaryTextColor,
                fontSize = 26.sp,
                textAlign = TextAlign.Center
            )

            // Spacers of defaultMargin separate every item in this column, keeping the spacing
            // even.
            Spacer(modifier = Modifier.height(defaultMargin))
            Text(
                text = stringResource(Res.string.account_no_account_welcome_message),
                modifier = Modifier.fillMaxWidth(),
                color = MaterialTheme.getCustomColorsPalette().primaryTextColor,
                fontSize = 20.sp,
                textAlign = TextAlign.Center

            )

            Spacer(modifier = Modifier.height(defaultMargin))


            // Passes the current uiState with null as the second argument; the result shows only
            // through the state the view model emits next.
            Button(
                onClick = {
                    viewModel.addNewAccount(uiState, null)
                },
                colors = buttonColors,
                content = { Text(stringResource(Res.string.account_add_book_account)) },
                modifier = Modifier
                    .fillMaxWidth()

            )


            Spacer(modifier = Modifier.height(defaultMargin))

            // The click always calls signOut through a function reference. Only the label changes
            // with appMode: Demo shows the exit-demo text, and every other mode shows the sign-out
            // text.
            Button(
                onClick = viewModel::signOut,
                modifier = Modifier.fillMaxWidth(),
                content = {
                    Text(
                        text = if (uiState.appMode is AppMode.Demo) {
                            // Checked with is, so the label depends on the runtime type of appMode
                            // rather than on equality with a particular value.
                            stringResource(Res.string.account_exit_demo)
                        } else {
                            stringResource(Res.string.account_sign_out_button)
                        },
                        color = MaterialTheme.getCustomColorsPalette().toolbarIconColors,
                        modifier = Modifier.fillMaxWidth(),
                        textAlign = TextAlign.Center
                    )
                },
                colors = buttonColors
            )
        }

    }

}
