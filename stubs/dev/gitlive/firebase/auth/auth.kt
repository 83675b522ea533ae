// Stand-in for the Firebase SDK's Auth (dev.gitlive firebase-auth 2.x API shapes): e-mail and
// password users. They live in the stub server (stubserver.StubServer, which keeps them in the file
// named by festival.auth.file), reached through its identity-toolkit endpoints at festival.stub.url,
// so the app's own REST calls and this stand-in share one set of users.
package dev.gitlive.firebase.auth

import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.FirebaseException
import dev.gitlive.firebase.StubServerClient
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

val Firebase.auth: FirebaseAuth get() = defaultAuth

private val defaultAuth = FirebaseAuth()

class FirebaseAuth internal constructor() {
    private val user = MutableStateFlow<FirebaseUser?>(null)

    val currentUser: FirebaseUser? get() = user.value

    /** Emits the signed-in user (null when signed out) on collection and on each change. */
    val authStateChanged: Flow<FirebaseUser?> get() = user

    suspend fun signInWithEmailAndPassword(email: String, password: String): AuthResult {
        val response = identityToolkit("signInWithPassword", buildJsonObject {
            put("email", email)
            put("password", password)
            put("returnSecureToken", true)
        })
        val signedIn = FirebaseUser(response.string("localId"), response.string("email"), response.string("idToken"))
        user.value = signedIn
        return AuthResult(signedIn)
    }

    suspend fun signOut() {
        user.value = null
    }

    private suspend fun identityToolkit(endpoint: String, body: JsonObject): JsonObject {
        val (status, response) = StubServerClient.post(StubServerClient.url("Auth", "/v1/accounts:$endpoint"), body)
        if (status == 200) return response
        throw authException(response["error"]?.jsonObject?.string("message").orEmpty())
    }

    private fun JsonObject.string(key: String) = getValue(key).jsonPrimitive.content
}

class AuthResult internal constructor(val user: FirebaseUser?)

class FirebaseUser internal constructor(val uid: String, val email: String?, private val idToken: String) {
    /** The stub server's ID tokens do not expire, so a refresh gives the same token. */
    suspend fun getIdToken(forceRefresh: Boolean): String? = idToken
}

class FirebaseAuthException(message: String) : FirebaseException(message)

// The sign-in errors of the identity toolkit, worded as the SDK reports them.
private fun authException(code: String): FirebaseAuthException = FirebaseAuthException(when (code.substringBefore(" ")) {
    "EMAIL_NOT_FOUND" -> "There is no user record corresponding to this identifier. The user may have been deleted."
    "INVALID_PASSWORD" -> "The password is invalid or the user does not have a password."
    "INVALID_EMAIL", "MISSING_EMAIL" -> "The email address is badly formatted."
    "MISSING_PASSWORD" -> "The password must not be empty."
    else -> code
})
