// Stand-in for the outside services the app talks to over HTTP, on loopback (JDK HTTP server):
// Google's identity toolkit (/v1/accounts:…: sign-up, sign-in, out-of-band mails), the
// app's callable Cloud Functions (/functions/<name>), the image store (/images/<key>) and the
// event-data web export (/export/<dataSource>/<accountId>/<eventId>.json). Users are kept in the file
// named by festival.auth.file (default <storage>/users.json); images and exports as files in the
// storage folder. A payment is never recorded by a request: events are unpaid unless a test calls
// markEventPaid in-process.
package stubserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLConnection
import java.net.URLDecoder
import java.nio.file.Files
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

const val DEFAULT_STUB_PORT = 8099

fun main(args: Array<String>) {
    val port = args.firstOrNull()?.toInt() ?: System.getProperty("festival.stub.port")?.toInt() ?: DEFAULT_STUB_PORT
    val server = StubServer(port).start()
    println("Stub server listening on ${server.url}, storage folder ${server.dir}")
}

@Serializable
private data class StubUser(
    val localId: String,
    val email: String,
    var passwordHash: String,
    var idToken: String,
)

/** A mail the identity toolkit "sent": its recipient, kind (PASSWORD_RESET, VERIFY_EMAIL) and action link. */
data class SentMail(val email: String, val requestType: String, val link: String)

private class ApiError(val status: Int, val body: JsonElement) : Exception()

class StubServer(
    private val port: Int = DEFAULT_STUB_PORT,
    val dir: File = System.getProperty("festival.stub.dir")?.let(::File) ?: Files.createTempDirectory("festival-stub").toFile(),
) {
    private val json = Json { prettyPrint = true }
    private val usersFile = System.getProperty("festival.auth.file")?.let(::File) ?: File(dir, "users.json")
    private val users: MutableList<StubUser> =
        if (usersFile.exists()) json.decodeFromString<List<StubUser>>(usersFile.readText()).toMutableList() else mutableListOf()
    private val oobCodes = mutableMapOf<String, Pair<String, String>>()
    private val paidEvents = ConcurrentHashMap.newKeySet<String>()
    private var server: HttpServer? = null

    /** The mails sent so far (also printed to stdout). */
    val sentMail: MutableList<SentMail> = CopyOnWriteArrayList()

    val url: String get() = "http://127.0.0.1:${server!!.address.port}"

    // The default executor handles one request at a time, so the handlers need no locking.
    fun start(): StubServer = apply {
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
            createContext("/") { exchange -> handle(exchange) }
            start()
        }
    }

    fun stop() {
        server?.stop(0)
    }

    /** Records the event's publishing as paid. Only a test's own in-process call does this. */
    fun markEventPaid(eventId: String) {
        paidEvents += eventId
    }

    private fun handle(exchange: HttpExchange) = exchange.use {
        val path = exchange.requestURI.path
        val method = exchange.requestMethod
        try {
            when {
                // The key query parameter that the identity toolkit requires on these calls is
                // neither read nor checked.
                path.startsWith("/v1/accounts:") && method == "POST" ->
                    respondJson(exchange, 200, identityToolkit(path.substringAfter(":"), exchange.jsonBody(), baseUrl(exchange)))
                path.startsWith("/functions/") && method == "POST" ->
                    respondJson(exchange, 200, buildJsonObject {
                        put("result", function(path.substringAfter("/functions/"), exchange.jsonBody()["data"], bearerUser(exchange), baseUrl(exchange)))
                    })
                path == "/emailAction" && method == "GET" -> respond(exchange, 200, emailAction(exchange.query()).toByteArray(), "text/plain")
                path.startsWith("/images/") || path.startsWith("/export/") -> {
                    val file = File(dir, path.removePrefix("/"))
                    when (method) {
                        "GET" -> if (file.isFile) {
                            respond(exchange, 200, file.readBytes(), URLConnection.guessContentTypeFromName(file.name) ?: "application/octet-stream")
                        } else {
                            throw notFound("No file at $path")
                        }
                        "PUT", "POST" -> {
                            // Image writes need a signed-in user, like the app's real image store.
                            if (path.startsWith("/images/") && bearerUser(exchange) == null) throw unauthenticated()
                            file.parentFile.mkdirs()
                            file.writeBytes(exchange.requestBody.readBytes())
                            respondJson(exchange, 200, buildJsonObject { put("url", baseUrl(exchange) + path) })
                        }
                        else -> throw notFound("$method not supported on $path")
                    }
                }
                else -> throw notFound("Nothing at $method $path")
            }
        } catch (e: ApiError) {
            respondJson(exchange, e.status, e.body)
        }
    }

    private fun identityToolkit(endpoint: String, body: JsonObject, baseUrl: String): JsonObject {
        val email = body.string("email").orEmpty()
        val password = body.string("password").orEmpty()
        return when (endpoint) {
            "signUp" -> {
                checkCredentials(email, password)
                if (password.length < 6) throw identityError("WEAK_PASSWORD : Password should be at least 6 characters")
                if (userByEmail(email) != null) throw identityError("EMAIL_EXISTS")
                val user = StubUser(randomId(28), email, hash(password), idToken = randomId(40))
                users += user
                saveUsers()
                tokenResponse("identitytoolkit#SignupNewUserResponse", user)
            }
            "signInWithPassword" -> {
                checkCredentials(email, password)
                val user = userByEmail(email) ?: throw identityError("EMAIL_NOT_FOUND")
                if (user.passwordHash != hash(password)) throw identityError("INVALID_PASSWORD")
                // Each sign-in replaces the user's token, so a token from an earlier sign-in no
                // longer finds the user in bearerUser or in VERIFY_EMAIL, while the identity
                // toolkit's earlier ID tokens stay valid until they expire.
                user.idToken = randomId(40)
                saveUsers()
                JsonObject(tokenResponse("identitytoolkit#VerifyPasswordResponse", user) + buildJsonObject { put("registered", true) })
            }
            "sendOobCode" -> {
                val requestType = body.string("requestType")
                val user = when (requestType) {
                    "PASSWORD_RESET" -> userByEmail(email) ?: throw identityError("EMAIL_NOT_FOUND")
                    "VERIFY_EMAIL" -> userByToken(body.string("idToken")) ?: throw identityError("INVALID_ID_TOKEN")
                    else -> throw identityError("INVALID_REQ_TYPE : Unsupported request parameters.")
                }
                // Codes live only in memory, so restarting the server voids every link sent before
                // the restart, and they never expire, unlike the identity toolkit's codes.
                val code = randomId(40)
                oobCodes[code] = user.localId to requestType
                val mode = if (requestType == "PASSWORD_RESET") "resetPassword" else "verifyEmail"
                val mail = SentMail(user.email, requestType, "$baseUrl/emailAction?mode=$mode&oobCode=$code")
                sentMail += mail
                println("Stub mail to ${mail.email} ($requestType): ${mail.link}")
                buildJsonObject {
                    put("kind", "identitytoolkit#GetOobConfirmationCodeResponse")
                    put("email", user.email)
                }
            }
            else -> throw notFound("Unknown identity toolkit method accounts:$endpoint")
        }
    }

    /** The page a mail's link opens: verifies the e-mail, or sets the password given as newPassword. */
    private fun emailAction(query: Map<String, String>): String {
        val (localId, requestType) = oobCodes[query["oobCode"]] ?: return "This link is invalid or was already used."
        val user = users.first { it.localId == localId }
        // A verification only spends the code: StubUser has no verified flag, so the user is
        // unchanged, whereas the identity toolkit marks the account's e-mail as verified.
        if (requestType != "VERIFY_EMAIL") {
            val newPassword = query["newPassword"]
            // The new password comes as a query parameter on the link here, where Firebase's
            // action page asks for it in a form.
            if (newPassword == null || newPassword.length < 6) return "Add &newPassword=… (at least 6 characters) to the link to set the new password."
            user.passwordHash = hash(newPassword)
        }
        oobCodes.remove(query["oobCode"])
        saveUsers()
        return if (requestType == "VERIFY_EMAIL") "The e-mail ${user.email} is verified." else "The password of ${user.email} was changed."
    }

    private fun function(name: String, data: JsonElement?, user: StubUser?, baseUrl: String): JsonElement {
        if (user == null) throw unauthenticated()
        val args = data as? JsonObject ?: JsonObject(emptyMap())
        return when (name) {
            // The image store key: <accountId>[/<folder>]/<new id>.<extension>.
            "getImageUploadUrl" -> {
                val key = listOfNotNull(args.string("accountId"), args.string("folder")?.takeIf { it.isNotEmpty() }, "${UUID.randomUUID()}.${args.string("extension")}")
                    .joinToString("/")
                buildJsonObject {
                    put("uploadUrl", "$baseUrl/images/$key")
                    put("publicUrl", "$baseUrl/images/$key")
                }
            }
            "getPaymentStatus" -> {
                val eventId = args.string("eventId") ?: throw functionError(400, "INVALID_ARGUMENT", "eventId is required")
                buildJsonObject {
                    put("eventId", eventId)
                    put("paid", eventId in paidEvents)
                }
            }
            else -> throw functionError(404, "NOT_FOUND", "Function $name not found")
        }
    }

    private fun checkCredentials(email: String, password: String) {
        if (!email.matches(Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))) throw identityError(if (email.isEmpty()) "MISSING_EMAIL" else "INVALID_EMAIL")
        if (password.isEmpty()) throw identityError("MISSING_PASSWORD")
    }

    private fun tokenResponse(kind: String, user: StubUser) = buildJsonObject {
        put("kind", kind)
        put("localId", user.localId)
        put("email", user.email)
        put("idToken", user.idToken)
        // The token is a random 40-character string, not a signed JWT, and this lifetime is only
        // reported: the token keeps working until the user signs in again.
        put("expiresIn", "3600")
    }

    private fun userByEmail(email: String) = users.firstOrNull { it.email.equals(email, ignoreCase = true) }
    private fun userByToken(idToken: String?) = users.firstOrNull { it.idToken == idToken }
    /**
     * The header must be exactly "Bearer " followed by the stored token, while Firebase callable
     * functions verify a signed token's signature and expiry instead.
     */
    private fun bearerUser(exchange: HttpExchange) = userByToken(exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer "))

    private fun saveUsers() {
        usersFile.parentFile?.mkdirs()
        usersFile.writeText(json.encodeToString(users.toList()))
    }

    private fun hash(password: String) =
        MessageDigest.getInstance("SHA-256").digest(password.toByteArray()).joinToString("") { "%02x".format(it) }

    private fun randomId(length: Int) = (1..length).map { ID_CHARS.random() }.joinToString("")

    private fun identityError(message: String) = ApiError(400, buildJsonObject {
        putJsonObject("error") {
            put("code", 400)
            put("message", message)
            putJsonArray("errors") { add(buildJsonObject { put("message", message); put("domain", "global"); put("reason", "invalid") }) }
        }
    })

    private fun functionError(status: Int, code: String, message: String) = ApiError(status, buildJsonObject {
        putJsonObject("error") { put("status", code); put("message", message) }
    })

    private fun unauthenticated() = functionError(401, "UNAUTHENTICATED", "The request does not have valid authentication credentials.")

    private fun notFound(message: String) = functionError(404, "NOT_FOUND", message)

    private fun baseUrl(exchange: HttpExchange) = "http://" + (exchange.requestHeaders.getFirst("Host") ?: "127.0.0.1:${server!!.address.port}")

    private fun HttpExchange.jsonBody(): JsonObject = Json.parseToJsonElement(requestBody.readBytes().decodeToString()).jsonObject

    private fun HttpExchange.query(): Map<String, String> = requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
        .associate { URLDecoder.decode(it.substringBefore('='), Charsets.UTF_8) to URLDecoder.decode(it.substringAfter('='), Charsets.UTF_8) }

    private fun JsonObject.string(key: String) = this[key]?.jsonPrimitive?.contentOrNull

    private fun respondJson(exchange: HttpExchange, status: Int, body: JsonElement) =
        respond(exchange, status, body.toString().toByteArray(), "application/json")

    private fun respond(exchange: HttpExchange, status: Int, body: ByteArray, contentType: String) {
        exchange.responseHeaders.set("Content-Type", contentType)
        exchange.sendResponseHeaders(status, body.size.toLong())
        exchange.responseBody.write(body)
    }

    private companion object {
        const val ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
    }
}
