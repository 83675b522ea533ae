// Stand-in for the Firebase SDK's Functions (dev.gitlive firebase-functions 2.x API shapes):
// callable functions, posted with the callable protocol ({"data": …} → {"result": …} or
// {"error": {"status", "message"}}) to the stub server at festival.stub.url + /functions/<name>,
// with the signed-in user's ID token, as the SDK sends it.
package dev.gitlive.firebase.functions

import dev.gitlive.firebase.DecodeSettings
import dev.gitlive.firebase.EncodeSettings
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.FirebaseException
import dev.gitlive.firebase.StubServerClient
import dev.gitlive.firebase.auth.auth
import dev.gitlive.firebase.decode
import dev.gitlive.firebase.encode
import dev.gitlive.firebase.encodeValue
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.serializer
import kotlin.time.Duration

val Firebase.functions: FirebaseFunctions get() = defaultFunctions

private val defaultFunctions = FirebaseFunctions()

class FirebaseFunctions internal constructor() {
    fun httpsCallable(name: String, timeout: Duration? = null): HttpsCallableReference = HttpsCallableReference(name, timeout)
}

class HttpsCallableReference internal constructor(private val name: String, private val timeout: Duration?) {
    suspend inline operator fun <reified T> invoke(data: T, noinline buildSettings: EncodeSettings.Builder.() -> Unit = {}): HttpsCallableResult =
        call(encodeValue(data, buildSettings))

    suspend inline operator fun <T> invoke(strategy: SerializationStrategy<T>, data: T, noinline buildSettings: EncodeSettings.Builder.() -> Unit = {}): HttpsCallableResult =
        call(encode(strategy, data, buildSettings))

    suspend operator fun invoke(): HttpsCallableResult = call(JsonNull)

    @PublishedApi
    internal suspend fun call(data: JsonElement): HttpsCallableResult {
        val idToken = Firebase.auth.currentUser?.getIdToken(false)
        val url = StubServerClient.url("Functions", "/functions/$name")
        val (_, response) = StubServerClient.post(url, JsonObject(mapOf("data" to data)), idToken, timeout)
        response["error"]?.jsonObject?.let { error ->
            val status = error["status"]?.jsonPrimitive?.content
            val code = FunctionsExceptionCode.entries.firstOrNull { it.name == status } ?: FunctionsExceptionCode.UNKNOWN
            throw FirebaseFunctionsException(code, error["message"]?.jsonPrimitive?.content ?: "$name failed")
        }
        return HttpsCallableResult(response["result"] ?: JsonNull)
    }
}

class HttpsCallableResult internal constructor(private val result: JsonElement) {
    inline fun <reified T> data(): T = data(serializer<T>())

    fun <T> data(strategy: DeserializationStrategy<T>, buildSettings: DecodeSettings.Builder.() -> Unit = {}): T = decode(strategy, result, buildSettings)
}

class FirebaseFunctionsException(internal val errorCode: FunctionsExceptionCode, message: String) : FirebaseException(message)

val FirebaseFunctionsException.code: FunctionsExceptionCode get() = errorCode

enum class FunctionsExceptionCode {
    OK, CANCELLED, UNKNOWN, INVALID_ARGUMENT, DEADLINE_EXCEEDED, NOT_FOUND, ALREADY_EXISTS, PERMISSION_DENIED,
    RESOURCE_EXHAUSTED, FAILED_PRECONDITION, ABORTED, OUT_OF_RANGE, UNIMPLEMENTED, INTERNAL, UNAVAILABLE, DATA_LOSS,
    UNAUTHENTICATED,
}
