/*
 * Runs one account through creation, sign-out, refused and accepted sign-ins, and a password
 * reset. It checks the signed-in user and the mails recorded by the server.
 */
package ui.screens.signin

import coil3.PlatformContext
import di.AppMode
import myapplication.shared.generated.resources.*
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import org.koin.core.component.get
import org.koin.core.parameter.parametersOf
import testing.AppTest
import ui.screens.accountoverview.AccountUiState
import ui.screens.accountoverview.AccountViewModel

class AuthenticationViewModelTest : AppTest() {
    @Test
    fun `B1 create a login, sign out, empty or wrong password refused, sign in, reset`() {
        val auth = get<AuthenticationViewModel>()
        val email = newEmail()
        val before = auth.signedInUserId.value
        auth.createLogin(email, "secret1")
        // Waits for the user id to change from its value before creation.
        auth.signedInUserId.await { it != before }
        assertEquals("VERIFY_EMAIL", server.sentMail.single { it.email == email }.requestType)
        // Signs out through AccountViewModel and waits for the signed-out state.
        get<AccountViewModel> { parametersOf(AppMode.Normal, PlatformContext.INSTANCE) }.run { signOut(); accountUiStateFlow.await { it == AccountUiState.SignedOut } }
        assertNull(auth.signedInUserId.value)
        auth.signIn(email, " ")
        // The whitespace-only password is refused at once; the error is read without waiting.
        assertEquals(Res.string.sign_in_error_empty_password, auth.signInUiState.value.passwordError)
        auth.signIn(email, "wrong1")
        auth.signInUiState.await { it.failureMessage != null }
        assertNull(auth.signedInUserId.value)
        // A leading space in the email does not stop sign-in.
        auth.signIn(" $email", "secret1")
        auth.signedInUserId.await { it != null }
        auth.resetPassword(email)
        auth.signInUiState.await { it.resetEmailSentTo == email }
        // The latest mail to this address is the reset mail.
        assertEquals("PASSWORD_RESET", server.sentMail.last { it.email == email }.requestType)
    }
}
