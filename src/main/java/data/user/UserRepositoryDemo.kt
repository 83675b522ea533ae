package data.user

import data.account.ResultOf
import di.MultiLogger
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** The demo's one organizer, owner of every demo account. */
const val DEMO_USER_ID = "demo-user"
const val DEMO_USER_EMAIL = "demo@example.com"

/**
 * The demo's local login: the demo user is signed in from the start until signOut ("exit demo");
 * signIn and createLogin sign it in again, whatever the e-mail and password.
 */
class UserRepositoryDemo(
    private val logger: MultiLogger,
) : UserRepositoryApi {
    private val _signedInUserId = MutableStateFlow<String?>(DEMO_USER_ID)
    override val signedInUserId: StateFlow<String?> = _signedInUserId

    override fun getSignedInEmail(): String? = _signedInUserId.value?.let { DEMO_USER_EMAIL }

    override suspend fun signIn(email: String, password: String): ResultOf<Unit> = signInDemoUser()

    override suspend fun createLogin(email: String, password: String): ResultOf<Unit> = signInDemoUser()

    override suspend fun resetPassword(email: String): ResultOf<Unit> =
        ResultOf.Failure(UnsupportedOperationException("The demo user has no password"))

    override suspend fun signOut() {
        logger.i("Demo user signed out")
        _signedInUserId.value = null
    }

    private fun signInDemoUser(): ResultOf<Unit> {
        logger.i("Demo user signed in")
        _signedInUserId.value = DEMO_USER_ID
        return ResultOf.Success(Unit)
    }
}
