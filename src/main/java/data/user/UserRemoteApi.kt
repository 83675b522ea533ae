package data.user

import data.account.ResultOf
import dev.gitlive.firebase.auth.FirebaseUser
import kotlinx.coroutines.flow.Flow

/** The organizer's login at the sign-in service. */
interface UserRemoteApi {
    /** The signed-in user, null while signed out; emits on each sign-in and sign-out. */
    val signedInUser: Flow<FirebaseUser?>
    val currentUser: FirebaseUser?
    suspend fun signIn(email: String, password: String): ResultOf<FirebaseUser>

    /** Creates the login, signs it in and mails it the e-mail verification. */
    suspend fun createLogin(email: String, password: String): ResultOf<FirebaseUser>
    suspend fun sendPasswordReset(email: String): ResultOf<Unit>
    suspend fun signOut(): ResultOf<Unit>
}
