/*
 * Handles the organizer's login. Sign-in, sign-out and the current user come from Firebase Auth,
 * while creating a login and sending password-reset and verification mails post JSON to identity
 * toolkit URLs through identityToolkit. Every public call runs inside result, which logs any
 * exception, including a non-success HTTP status, and returns it as ResultOf.Failure. createLogin
 * depends on its order of steps: the REST call creates the account, the Auth sign-in makes it the
 * current user, and only then can sendEmailVerification fetch that user's ID token.
 */
package data.user

import common.serviceUrl
import data.account.ResultOf
import dev.gitlive.firebase.auth.FirebaseAuth
import dev.gitlive.firebase.auth.FirebaseUser
import di.MultiLogger
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.Serializable

/**
 * Signs in through Firebase Auth; creating a login and the mails go to the identity toolkit's REST
 * endpoints (the URLs, each carrying the project's API key; the lookup URL is not used).
 */
class UserRemoteSource(
    private val auth: FirebaseAuth,
    private val logger: MultiLogger,
    private val httpClient: HttpClient,
    private val resetUrl: String,
    private val createUrl: String,
    private val emailVerificationUrl: String,
    private val userLookupUrl: String,
) : UserRemoteApi {
    override val signedInUser: Flow<FirebaseUser?> get() = auth.authStateChanged
    override val currentUser: FirebaseUser? get() = auth.currentUser

    override suspend fun signIn(email: String, password: String): ResultOf<FirebaseUser> = result("signIn") {
        // The !! turns a sign-in that yields no user into an exception, which result reports as a
        // failure.
        auth.signInWithEmailAndPassword(email, password).user!!
    }

    override suspend fun createLogin(email: String, password: String): ResultOf<FirebaseUser> = result("createLogin") {
        identityToolkit(createUrl, SignUpRequest(email, password, returnSecureToken = true))
        // The verification mail's ResultOf is not checked, so createLogin returns the signed-in
        // user whether or not the mail went out.
        auth.signInWithEmailAndPassword(email, password).user!!.also { sendEmailVerification() }
    }

    override suspend fun sendPasswordReset(email: String): ResultOf<Unit> = result<Unit>("sendPasswordReset") {
        identityToolkit(resetUrl, OobCodeRequest("PASSWORD_RESET", email = email))
    }

    /** Mails the signed-in user a link that verifies the e-mail address. */
    private suspend fun sendEmailVerification(): ResultOf<Unit> = result<Unit>("sendEmailVerification") {
        identityToolkit(emailVerificationUrl, OobCodeRequest("VERIFY_EMAIL", idToken = idToken()))
    }

    override suspend fun signOut(): ResultOf<Unit> = result("signOut") { auth.signOut() }

    /**
     * Passing false takes the cached token instead of forcing a refresh. With nobody signed in,
     * the throw becomes sendEmailVerification's failure.
     */
    private suspend fun idToken(): String =
        auth.currentUser?.getIdToken(false) ?: throw IllegalStateException("Nobody is signed in")

    // A failed call answers with {"error": {"message": "EMAIL_EXISTS", …}}.
    private suspend inline fun <reified T> identityToolkit(url: String, request: T): HttpResponse {
        val response = httpClient.post(serviceUrl(url)) {
            contentType(ContentType.Application.Json)
            setBody(request)
        }
        // The error body is parsed only for a failed status, and its message text, such as
        // EMAIL_EXISTS, becomes the exception message that callers receive.
        if (!response.status.isSuccess()) throw IllegalStateException(response.body<IdentityToolkitError>().error.message)
        return response
    }

    private suspend fun <T> result(action: String, block: suspend () -> T): ResultOf<T> = try {
        ResultOf.Success(block())
    } catch (e: Exception) {
        logger.e("UserRemoteSource $action failed", e)
        ResultOf.Failure(e)
    }
}

@Serializable
private class SignUpRequest(val email: String, val password: String, val returnSecureToken: Boolean)

@Serializable
private class OobCodeRequest(val requestType: String, val email: String? = null, val idToken: String? = null)

@Serializable
private class IdentityToolkitError(val error: Message) {
    @Serializable
    class Message(val message: String)
}
