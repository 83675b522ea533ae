/*
 * Drives the sign-in screen. It checks that the required fields aren't blank, calls the user
 * repository to sign in, create a login or send a reset mail, and turns each outcome into a fresh
 * SignInUiState. Leaving the screen after signing in is not done here; the screen watches
 * signedInUserId. After a successful sign-in or login creation, the trimmed e-mail is stored in
 * Settings to prefill the field next time.
 */
package ui.screens.signin

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cafe.adriel.voyager.core.model.ScreenModel
import com.russhwolf.settings.Settings
import data.account.ResultOf
import data.myevents.MyEventRepositoryApi
import data.user.UserRepositoryApi
import di.MultiLogger
import di.OSPlatform
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.sign_in_error_empty_email
import myapplication.shared.generated.resources.sign_in_error_empty_password
import org.jetbrains.compose.resources.StringResource

/**
 * Settings key under which the last successful e-mail is stored.
 */
private const val LAST_EMAIL_KEY = "signInEmail"

/** The sign-in screen's state: a field's error, the sign-in service's answer, progress. */
data class SignInUiState(
    val isProcessing: Boolean = false,
    val emailError: StringResource? = null,
    val passwordError: StringResource? = null,
    val failureMessage: String? = null,
    val resetEmailSentTo: String? = null,
)

/** Signs the organizer in, creates a login or mails a password reset. */
class AuthenticationViewModel(
    val platform: OSPlatform,
    private val userRepository: UserRepositoryApi,
    myEventRepository: MyEventRepositoryApi,
    private val settings: Settings,
    private val logger: MultiLogger,
) : ViewModel(), ScreenModel {
    private val _signInUiState = MutableStateFlow(SignInUiState())
    val signInUiState: StateFlow<SignInUiState> = _signInUiState

    /**
     * Passed straight through from the repository; the screen navigates when it becomes non-null.
     */
    val signedInUserId: StateFlow<String?> = userRepository.signedInUserId

    /** The e-mail last signed in with, to fill in the field. */
    val lastEmail: String = settings.getString(LAST_EMAIL_KEY, "")

    /** Whether this device joined events as an attendee, which offers "My Events". */
    val hasJoinedEvents: StateFlow<Boolean> = myEventRepository.observeMyEvents()
        .map { it.isNotEmpty() }
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /**
     * Both login actions trim the e-mail but pass the password exactly as typed.
     */
    fun signIn(email: String, password: String) = loginAction(email, password) { userRepository.signIn(email.trim(), password) }

    fun createLogin(email: String, password: String) = loginAction(email, password) { userRepository.createLogin(email.trim(), password) }

    fun resetPassword(email: String) {
        // Only the e-mail is checked, so a blank password does not block a reset.
        run(SignInUiState(emailError = emptyFieldError(email, Res.string.sign_in_error_empty_email))) {
            when (val result = userRepository.resetPassword(email.trim())) {
                is ResultOf.Failure -> failed("resetPassword", result.exception)
                is ResultOf.Success -> SignInUiState(resetEmailSentTo = email.trim())
            }
        }
    }

    private fun loginAction(email: String, password: String, action: suspend () -> ResultOf<Unit>) {
        // Both fields are checked together, so a form with both fields blank shows both errors at
        // once.
        val fieldErrors = SignInUiState(
            emailError = emptyFieldError(email, Res.string.sign_in_error_empty_email),
            passwordError = emptyFieldError(password, Res.string.sign_in_error_empty_password),
        )
        run(fieldErrors) {
            when (val result = action()) {
                is ResultOf.Failure -> failed("sign in", result.exception)
                is ResultOf.Success -> {
                    // The e-mail is stored only after a successful call, so a failed attempt keeps
                    // the previous one.
                    settings.putString(LAST_EMAIL_KEY, email.trim())
                    SignInUiState()
                }
            }
        }
    }

    /**
     * Returns the error only for blank input: "  " gives the error, "a" gives null.
     */
    private fun emptyFieldError(value: String, error: StringResource) = error.takeIf { value.isBlank() }

    /** Shows the field errors, or runs the call with progress shown and shows its outcome. */
    private fun run(fieldErrors: SignInUiState, call: suspend () -> SignInUiState) {
        // A field error replaces the whole state, which clears any earlier failure or reset
        // message, and no call is made.
        if (fieldErrors.emailError != null || fieldErrors.passwordError != null) {
            _signInUiState.value = fieldErrors
            return
        }
        viewModelScope.launch {
            // Every state is built fresh, so starting a call clears the previous errors and
            // messages and leaves only the progress flag.
            _signInUiState.value = SignInUiState(isProcessing = true)
            _signInUiState.value = call()
        }
    }

    private fun failed(action: String, exception: Exception): SignInUiState {
        logger.e("$action failed", exception)
        // Uses the exception's class name when it has no message, so the screen always has
        // something to show.
        return SignInUiState(failureMessage = exception.message ?: exception::class.simpleName)
    }
}
