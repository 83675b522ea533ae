/*
 * Keeps the signed-in user id as a StateFlow next to the remote login calls. It starts from the
 * remote's current user. A successful sign-in or login creation and every sign-out update it,
 * while a password reset leaves it unchanged.
 */
package data.user

import data.account.ResultOf
import dev.gitlive.firebase.auth.FirebaseUser
import di.MultiLogger
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** The organizer's login at the sign-in service; failures carry the service's message. */
class UserRepository(
    private val remote: UserRemoteApi,
    private val logger: MultiLogger,
) : UserRepositoryApi {
    private val _signedInUserId = MutableStateFlow(remote.currentUser?.uid)
    override val signedInUserId: StateFlow<String?> = _signedInUserId

    override fun getSignedInEmail(): String? = remote.currentUser?.email

    override suspend fun signIn(email: String, password: String): ResultOf<Unit> = signedIn(remote.signIn(email, password))

    override suspend fun createLogin(email: String, password: String): ResultOf<Unit> = signedIn(remote.createLogin(email, password))

    override suspend fun resetPassword(email: String): ResultOf<Unit> = remote.sendPasswordReset(email)

    override suspend fun signOut() {
        remote.signOut()
        // The id is read again from the remote rather than set to null, and this runs even when
        // signOut fails, because its result is not checked.
        _signedInUserId.value = remote.currentUser?.uid
    }

    private fun signedIn(result: ResultOf<FirebaseUser>): ResultOf<Unit> = when (result) {
        is ResultOf.Success -> {
            logger.i("Signed in as ${result.result.email}")
            _signedInUserId.value = result.result.uid
            ResultOf.Success(Unit)
        }
        is ResultOf.Failure -> result
    }
}
