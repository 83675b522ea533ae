package data.user

import data.account.ResultOf
import kotlinx.coroutines.flow.StateFlow

/**
 * The organizer's login. signedInUserId is null while nobody is signed in.
 */
interface UserRepositoryApi {
    val signedInUserId: StateFlow<String?>
    fun getSignedInEmail(): String?
    suspend fun signIn(email: String, password: String): ResultOf<Unit>
    suspend fun createLogin(email: String, password: String): ResultOf<Unit>
    suspend fun resetPassword(email: String): ResultOf<Unit>
    suspend fun signOut()
}
