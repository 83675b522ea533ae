/*
 * When the account state is SignedOut, clears this navigator's stack and swaps in the sign-in
 * navigator, either on this navigator or on its parent.
 */
package ui.screens.accountoverview.account

import androidx.compose.runtime.State
import cafe.adriel.voyager.navigator.Navigator
import ui.screens.accountoverview.AccountUiState
import ui.screens.signin.SignInScreenNavigator

suspend fun navigateToSignInIfSignedOut(
    accountState: State<AccountUiState>,
    navigator: Navigator
) {
    if (accountState.value is AccountUiState.SignedOut) {
        navigator.popAll()
        if (navigator.parent == null) {
            println("xxx parent is null")
            // A navigator with no parent is the top level, so the sign-in flow replaces its own
            // remaining screen.
            navigator.replace(SignInScreenNavigator())
        } else {
            println("xxx parent is not null")
            // This replaces the screen that hosts the nested navigator, so the sign-in flow takes
            // over the outer stack.
            navigator.parent?.replace(SignInScreenNavigator())
        }
    }
}
