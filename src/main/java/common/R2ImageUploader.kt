/*
 * Gets an upload target from the getImageUploadUrl callable, sends the image bytes there in one
 * PUT and returns the target's public URL. Any exception on that path, including a refused upload,
 * is logged with the account id and returned as a Failure, so callers never see a throw.
 */
package common

import data.account.ResultOf
import dev.gitlive.firebase.auth.FirebaseAuth
import dev.gitlive.firebase.functions.FirebaseFunctions
import di.MultiLogger
import io.ktor.client.HttpClient
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.content.ByteArrayContent
import io.ktor.http.isSuccess
import kotlinx.serialization.Serializable
import ui.screens.draftSchedule.editing.ImageType
import java.net.URLConnection

/**
 * Uploads to the image store: the getImageUploadUrl function names where the bytes go and the
 * public URL they are shown from; the bytes are sent with the signed-in user's ID token.
 */
class R2ImageUploader(
    private val firebaseAuth: FirebaseAuth,
    private val functions: FirebaseFunctions,
    private val httpClient: HttpClient,
    private val logger: MultiLogger,
) : ImageUploader {
    override suspend fun uploadImage(image: ImageType.File, accountId: String, folder: String): ResultOf<String> = try {
        val target = functions.httpsCallable("getImageUploadUrl")
            .invoke(ImageUploadRequest(accountId, folder, image.extension))
            .data<ImageUploadTarget>()
        // The type is guessed from the file name's extension; a name it cannot map is sent as
        // generic binary.
        val contentType = URLConnection.guessContentTypeFromName(image.fileName) ?: "application/octet-stream"
        val response = httpClient.put(target.uploadUrl) {
            // With nobody signed in no Authorization header is added; false reuses the current
            // token rather than forcing a refresh.
            firebaseAuth.currentUser?.getIdToken(false)?.let { bearerAuth(it) }
            setBody(ByteArrayContent(image.bytes, ContentType.parse(contentType)))
        }
        // A non-2xx status is turned into an exception so it ends in the same Failure branch as
        // transport errors.
        if (!response.status.isSuccess()) throw IllegalStateException("Image upload failed: HTTP ${response.status}")
        ResultOf.Success(target.publicUrl)
    } catch (e: Exception) {
        logger.e("Image upload failed for account $accountId", e)
        ResultOf.Failure(e)
    }
}

/**
 * Its property names become the keys of the callable's request.
 */
@Serializable
private class ImageUploadRequest(val accountId: String, val folder: String, val extension: String)

/**
 * Decoded from the callable's reply; both URLs must be present.
 */
@Serializable
private class ImageUploadTarget(val uploadUrl: String, val publicUrl: String)
