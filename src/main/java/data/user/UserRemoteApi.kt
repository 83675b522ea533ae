package data.user

import data.account.ResultOf
import dev.gitlive.firebase.auth.FirebaseUser
import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.Serializable

/** The organizer's login at the sign-in service. */
interface UserRemoteApi {
    /** The signed-in user, null while signed out; emits on each sign-in and sign-out. */
    val signedInUser: Flow<FirebaseUser?>
    val currentUser: FirebaseUser?
    suspend fun signIn(email: String, password: String): ResultOf<FirebaseUser>

    /** Creates the login and signs it in. */
    suspend fun createLogin(email: String, password: String): ResultOf<FirebaseUser>
    suspend fun sendPasswordReset(email: String): ResultOf<Unit>

    /** Mails the signed-in user a link that verifies the e-mail address. */
    suspend fun sendEmailVerification(): ResultOf<Unit>

    /** The signed-in user's account as the sign-in service has it. */
    suspend fun lookupUser(): ResultOf<RemoteUserInfo>
    suspend fun signOut(): ResultOf<Unit>
}

@Serializable
data class RemoteUserInfo(val localId: String, val email: String = "", val emailVerified: Boolean = false)
