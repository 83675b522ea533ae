// Stand-in for the Firebase SDK (dev.gitlive firebase-kotlin-sdk 2.x, app and common modules): the
// Firebase entry object, the base exception, the JSON codec the other stand-ins share, and the HTTP
// client for the ones that talk to the stub server (stubserver.StubServer).
package dev.gitlive.firebase

import kotlinx.coroutines.future.await
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.serializer
import java.io.IOException
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse

object Firebase

open class FirebaseException(message: String?, cause: Throwable? = null) : Exception(message, cause)

private val encoder = Json { encodeDefaults = true }

// Data decodes like the SDK: unknown fields are skipped and a missing nullable field reads as null.
private val decoder = Json {
    ignoreUnknownKeys = true
    explicitNulls = false
}

@PublishedApi
internal fun <T> encode(strategy: SerializationStrategy<T>, value: T): JsonElement = encoder.encodeToJsonElement(strategy, value)

internal fun <T> decode(strategy: DeserializationStrategy<T>, value: JsonElement): T = decoder.decodeFromJsonElement(strategy, value)

/** Maps and lists (whose element types are only known at run time) are encoded value by value. */
@PublishedApi
internal inline fun <reified T> encodeValue(value: T): JsonElement =
    if (value is Map<*, *> || value is Iterable<*>) encodeAny(value) else encode(serializer<T>(), value)

@PublishedApi
internal fun encodeAny(value: Any?): JsonElement = when (value) {
    null -> JsonNull
    is JsonElement -> value
    is String -> JsonPrimitive(value)
    is Number -> JsonPrimitive(value)
    is Boolean -> JsonPrimitive(value)
    is Map<*, *> -> JsonObject(value.entries.associate { (k, v) -> k.toString() to encodeAny(v) })
    is Iterable<*> -> JsonArray(value.map(::encodeAny))
    is Array<*> -> JsonArray(value.map(::encodeAny))
    else -> Json.encodeToJsonElement(serializer(value.javaClass), value)
}

/** Posts JSON to the stub server named by the system property festival.stub.url. */
internal object StubServerClient {
    private val http = HttpClient.newHttpClient()

    fun url(service: String, path: String): String {
        val base = System.getProperty("festival.stub.url") ?: throw FirebaseException(
            "The Firebase $service stand-in needs the stub server: start stubserver.StubServer and set " +
                "the system property festival.stub.url (e.g. http://127.0.0.1:8099)"
        )
        return base.trimEnd('/') + path
    }

    suspend fun post(url: String, body: JsonElement, idToken: String? = null): Pair<Int, JsonObject> {
        val request = HttpRequest.newBuilder(URI(url))
            .header("Content-Type", "application/json")
            .apply { idToken?.let { header("Authorization", "Bearer $it") } }
            .POST(HttpRequest.BodyPublishers.ofString(body.toString()))
            .build()
        val response = try {
            http.sendAsync(request, HttpResponse.BodyHandlers.ofString()).await()
        } catch (e: IOException) {
            throw FirebaseException("A network error occurred reaching $url", e)
        }
        return response.statusCode() to Json.parseToJsonElement(response.body()).jsonObject
    }
}
