/*
 * The entry screen for signed-out users. It renders a form whose buttons call the authentication
 * view model's sign-in, create-login and reset methods, plus buttons that push the demo, event
 * search and joined-events screens. Going on after sign-in is not tied to the buttons: an effect
 * watches signedInUserId and replaces this screen with the account navigator once it is non-null.
 * While a call is running, the action buttons give way to a spinner, so a second request can't
 * start.
 */
package ui.screens.signin

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.koin.getScreenModel
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import models.customColorsPalette
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.sign_in_attendee_header
import myapplication.shared.generated.resources.sign_in_button
import myapplication.shared.generated.resources.sign_in_create_login_button
import myapplication.shared.generated.resources.sign_in_email_label
import myapplication.shared.generated.resources.sign_in_find_event_button
import myapplication.shared.generated.resources.sign_in_my_events_button
import myapplication.shared.generated.resources.sign_in_password_label
import myapplication.shared.generated.resources.sign_in_reset_password_button
import myapplication.shared.generated.resources.sign_in_reset_password_sent
import myapplication.shared.generated.resources.sign_in_title
import myapplication.shared.generated.resources.sign_in_version
import org.jetbrains.compose.resources.ExperimentalResourceApi
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.stringResource
import ui.elements.SpacerHeight
import ui.screens.accountoverview.account.AccountEmptyScreenSingletons
import ui.screens.accountoverview.account.AccountManagementScreen
import ui.screens.accountoverview.account.AccountNavigator
import ui.screens.accountoverview.account.headerFontSize
import ui.screens.myevents.MyEventScreen
import ui.screens.searchevents.SearchEventScreen
import ui.theme.defaultMargin
import ui.theme.doubleDefaultMargin
import ui.theme.halfDefaultMargin

/**
 * The organizer's way in: sign in, create a login or reset the password; or try the demo. Attendees
 * go on to find an event (or their joined ones). A signed-in organizer goes on to the accounts.
 */
class SignInScreenNavigator : Screen {
    @OptIn(ExperimentalResourceApi::class)
    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        // getScreenModel resolves the view model through Koin, scoped to this screen.
        val viewModel = getScreenModel<AuthenticationViewModel>()
        val signedInUserId by viewModel.signedInUserId.collectAsStateWithLifecycle()
        // The effect is keyed on the id, so it runs again on each change. A user who is already
        // signed in leaves on the first composition. replace, not push, keeps this screen out of
        // the back stack.
        LaunchedEffect(signedInUserId) {
            if (signedInUserId != null) navigator.replace(AccountNavigator())
        }
        SignedOutThemedScreen {
            // The three callbacks push their screens, so going back returns here.
            SignInScreen(
                viewModel = viewModel,
                onTryDemo = { navigator.push(AccountManagementScreen(isDemo = true)) },
                onFindEvent = { navigator.push(SearchEventScreen()) },
                onMyEvents = { navigator.push(MyEventScreen()) },
            )
        }
    }
}

@Composable
private fun SignInScreen(
    viewModel: AuthenticationViewModel,
    onTryDemo: () -> Unit,
    onFindEvent: () -> Unit,
    onMyEvents: () -> Unit,
) {
    val palette = MaterialTheme.customColorsPalette
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below started.
    val uiState by viewModel.signInUiState.collectAsStateWithLifecycle()
    // Starts false until the joined-events flow emits, so "My Events" may appear just after first
    // display.
    val hasJoinedEvents by viewModel.hasJoinedEvents.collectAsStateWithLifecycle()
    // The field starts with the last successful e-mail. rememberSaveable keeps the typed text when
    // the screen is recreated.
    var email by rememberSaveable { mutableStateOf(viewModel.lastEmail) }
    // The password always starts empty and is never prefilled.
    var password by rememberSaveable { mutableStateOf("") }
    val buttonColors = ButtonDefaults.buttonColors(backgroundColor = palette.toolbarBackground)

    // The whole form scrolls so it fits short windows. The column sits at the top, centred
    // horizontally.
    Box(
        modifier = Modifier.fillMaxSize().background(palette.pagerBackgroundColor).verticalScroll(rememberScrollState()),
        contentAlignment = Alignment.TopCenter,
    ) {
        // The form is capped at 420 dp wide so it stays narrow on wide windows.
        Column(modifier = Modifier.widthIn(max = 420.dp).fillMaxWidth().padding(doubleDefaultMargin)) {
            Text(stringResource(Res.string.sign_in_title), color = palette.primaryTextColor, fontSize = headerFontSize)
            SpacerHeight(defaultMargin)
            // The field is flagged when the view model reported it blank on the last attempt.
            TextField(
                value = email,
                onValueChange = { email = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text(stringResource(Res.string.sign_in_email_label)) },
                isError = uiState.emailError != null,
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                colors = NonBrandedTextFieldColors(),
            )
            // Error resources are turned into text here; a null error shows nothing.
            ErrorText(uiState.emailError?.let { stringResource(it) })
            SpacerHeight(halfDefaultMargin)
            TextField(
                value = password,
                onValueChange = { password = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text(stringResource(Res.string.sign_in_password_label)) },
                isError = uiState.passwordError != null,
                singleLine = true,
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                colors = NonBrandedTextFieldColors(),
            )
            ErrorText(uiState.passwordError?.let { stringResource(it) })
            // Shows the message from a failed service call, under the fields.
            ErrorText(uiState.failureMessage)
            // Appears only after a successful reset request and names the address the mail was
            // sent to.
            uiState.resetEmailSentTo?.let {
                SpacerHeight(halfDefaultMargin)
                Text(stringResource(Res.string.sign_in_reset_password_sent, it), color = palette.secondaryTextColor)
            }
            SpacerHeight(defaultMargin)
            // The spinner takes the place of all three action buttons while isProcessing is true.
            if (uiState.isProcessing) {
                CircularProgressIndicator(modifier = Modifier.align(Alignment.CenterHorizontally), color = palette.primaryTextColor)
            } else {
                // Sends the current field values as typed; blank checks and trimming happen in the
                // view model.
                Button(onClick = { viewModel.signIn(email, password) }, modifier = Modifier.fillMaxWidth(), colors = buttonColors) {
                    Text(stringResource(Res.string.sign_in_button), color = palette.toolbarIconColors)
                }
                SignInTextButton(Res.string.sign_in_create_login_button) { viewModel.createLogin(email, password) }
                SignInTextButton(Res.string.sign_in_reset_password_button) { viewModel.resetPassword(email) }
            }
            SpacerHeight(defaultMargin)
            Divider()
            SpacerHeight(defaultMargin)
            // The demo button pushes the account screen with isDemo set, without signing in.
            Button(
                onClick = onTryDemo,
                modifier = Modifier.fillMaxWidth(),
                colors = buttonColors,
                content = AccountEmptyScreenSingletons.welcomeButtonText,
            )
            SpacerHeight(doubleDefaultMargin)
            Text(stringResource(Res.string.sign_in_attendee_header), color = palette.primaryTextColor, fontSize = headerFontSize)
            SignInTextButton(Res.string.sign_in_find_event_button, onFindEvent)
            // Offered only when this device has joined at least one event.
            if (hasJoinedEvents) {
                SignInTextButton(Res.string.sign_in_my_events_button, onMyEvents)
            }
            SpacerHeight(doubleDefaultMargin)
            // The version number is passed as text into the resource string.
            Text(stringResource(Res.string.sign_in_version, viewModel.platform.appVersion.toString()), color = palette.secondaryTextColor)
        }
    }
}

/**
 * A full-width text button in the secondary text colour, used for the smaller actions.
 */
@Composable
private fun SignInTextButton(text: StringResource, onClick: () -> Unit) {
    TextButton(onClick = onClick, modifier = Modifier.fillMaxWidth()) {
        Text(stringResource(text), color = MaterialTheme.customColorsPalette.secondaryTextColor)
    }
}

@Composable
private fun ErrorText(message: String?) {
    // A null message renders nothing, so optional messages can be passed straight in.
    message?.let { Text(it, modifier = Modifier.padding(top = halfDefaultMargin), color = MaterialTheme.colors.error) }
}
