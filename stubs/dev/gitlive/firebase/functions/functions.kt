// Stand-in for the Firebase SDK's Functions (dev.gitlive firebase-functions 2.x API shapes):
// callable functions, posted with the callable protocol ({"data": …} → {"result": …} or
// {"error": {"status", "message"}}) to the stub server at festival.stub.url + /functions/<name>,
// with the signed-in user's ID token, as the SDK sends it.
package dev.gitlive.firebase.functions

import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.FirebaseException
import dev.gitlive.firebase.StubServerClient
import dev.gitlive.firebase.auth.auth
import dev.gitlive.firebase.decode
import dev.gitlive.firebase.encodeValue
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.serializer

val Firebase.functions: FirebaseFunctions get() = defaultFunctions

private val defaultFunctions = FirebaseFunctions()

class FirebaseFunctions internal constructor() {
    fun httpsCallable(name: String): HttpsCallableReference = HttpsCallableReference(name)
}

class HttpsCallableReference internal constructor(private val name: String) {
    suspend inline operator fun <reified T> invoke(data: T): HttpsCallableResult = call(encodeValue(data))

    @PublishedApi
    internal suspend fun call(data: JsonElement): HttpsCallableResult {
        val idToken = Firebase.auth.currentUser?.getIdToken(false)
        val (_, response) = StubServerClient.post(StubServerClient.url("Functions", "/functions/$name"), JsonObject(mapOf("data" to data)), idToken)
        response["error"]?.jsonObject?.let { error ->
            throw FirebaseException(error["message"]?.jsonPrimitive?.content ?: "$name failed")
        }
        return HttpsCallableResult(response["result"] ?: JsonNull)
    }
}

class HttpsCallableResult internal constructor(private val result: JsonElement) {
    inline fun <reified T> data(): T = data(serializer<T>())

    fun <T> data(strategy: DeserializationStrategy<T>): T = decode(strategy, result)
}
