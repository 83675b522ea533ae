// Stand-in for the Firebase SDK's Firestore (dev.gitlive firebase-firestore 2.x API shapes): the
// members the app calls, working on the local DocumentStore (paths, subcollections, queries with
// equality, ranges, array-contains and ordering, merge writes, batches, snapshot flows that emit on
// change). Data is encoded with kotlinx-serialization, as the real API does.
package dev.gitlive.firebase.firestore

import dev.gitlive.firebase.DecodeSettings
import dev.gitlive.firebase.EncodeSettings
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.FirebaseException
import dev.gitlive.firebase.decode
import dev.gitlive.firebase.encode
import dev.gitlive.firebase.encodeAny
import dev.gitlive.firebase.encodeValue
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.double
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.serializer
import java.io.File

val Firebase.firestore: FirebaseFirestore get() = defaultFirestore

private val defaultFirestore by lazy {
    FirebaseFirestore(DocumentStore(System.getProperty("festival.firestore.file")?.let(::File)))
}

data class FirebaseFirestoreSettings(
    val persistenceEnabled: Boolean? = null,
    val sslEnabled: Boolean? = null,
    val host: String? = null,
    val cacheSizeBytes: Long? = null,
)

class FirebaseFirestore internal constructor(private val store: DocumentStore) {
    var settings = FirebaseFirestoreSettings()

    fun collection(collectionPath: String): CollectionReference = CollectionReference(store, collectionPath)
    fun document(documentPath: String): DocumentReference = DocumentReference(store, documentPath)
    fun batch(): WriteBatch = WriteBatch(store)

    fun setSettings(persistenceEnabled: Boolean? = null, sslEnabled: Boolean? = null, host: String? = null, cacheSizeBytes: Long? = null) {
        settings = FirebaseFirestoreSettings(persistenceEnabled, sslEnabled, host, cacheSizeBytes)
    }
}

enum class Direction { ASCENDING, DESCENDING }

open class Query internal constructor(
    internal val store: DocumentStore,
    internal val collectionPath: String,
    private val filters: List<Filter> = emptyList(),
    private val orders: List<Pair<String, Direction>> = emptyList(),
    private val limit: Int? = null,
) {
    fun where(builder: FilterBuilder.() -> Filter?): Query =
        FilterBuilder().builder()?.let { Query(store, collectionPath, filters + it, orders, limit) } ?: this

    fun orderBy(field: String, direction: Direction = Direction.ASCENDING): Query =
        Query(store, collectionPath, filters, orders + (field to direction), limit)

    fun limit(limit: Number): Query = Query(store, collectionPath, filters, orders, limit.toInt())

    suspend fun get(): QuerySnapshot = snapshot(matching())

    val snapshots: Flow<QuerySnapshot> get() = store.changes.map { matching() }.distinctUntilChanged().map(::snapshot)

    fun snapshots(includeMetadataChanges: Boolean = false): Flow<QuerySnapshot> = snapshots

    // Like Firestore: ordering leaves out documents without the field; ties go by document id.
    private fun matching(): List<Pair<String, JsonObject>> = store.children(collectionPath)
        .filter { (_, fields) -> filters.all { it.matches(fields) } && orders.all { fieldValue(fields, it.first) != null } }
        .sortedWith { (pathA, a), (pathB, b) ->
            orders.firstNotNullOfOrNull { (field, direction) ->
                val order = compareJson(fieldValue(a, field)!!, fieldValue(b, field)!!)
                (if (direction == Direction.DESCENDING) -order else order).takeIf { it != 0 }
            } ?: pathA.compareTo(pathB)
        }
        .let { sorted -> limit?.let(sorted::take) ?: sorted }

    private fun snapshot(documents: List<Pair<String, JsonObject>>) =
        QuerySnapshot(documents.map { (path, fields) -> DocumentSnapshot(DocumentReference(store, path), fields) })
}

fun Query.where(field: String, equalTo: Any?): Query = where { field equalTo equalTo }

fun Query.where(field: String, lessThan: Any? = null, greaterThan: Any? = null, arrayContains: Any? = null): Query = where {
    all(*listOfNotNull(lessThan?.let { field lessThan it }, greaterThan?.let { field greaterThan it }, arrayContains?.let { field contains it }).toTypedArray())
}

class CollectionReference internal constructor(store: DocumentStore, val path: String) : Query(store, path) {
    /** A new document with an automatic id. */
    val document: DocumentReference get() = document((1..20).map { AUTO_ID_CHARS.random() }.joinToString(""))
    val parent: DocumentReference? get() = path.substringBeforeLast('/', "").takeIf { it.isNotEmpty() }?.let { DocumentReference(store, it) }

    fun document(documentPath: String): DocumentReference = DocumentReference(store, "$path/$documentPath")

    suspend inline fun <reified T : Any> add(data: T, noinline buildSettings: EncodeSettings.Builder.() -> Unit = {}): DocumentReference =
        addEncoded(encodeValue(data, buildSettings))

    suspend inline fun <T : Any> add(strategy: SerializationStrategy<T>, data: T, noinline buildSettings: EncodeSettings.Builder.() -> Unit = {}): DocumentReference =
        addEncoded(encode(strategy, data, buildSettings))

    @PublishedApi
    internal fun addEncoded(data: JsonElement): DocumentReference = document.also { it.setEncoded(data, merge = false) }

    private companion object {
        const val AUTO_ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
    }
}

class DocumentReference internal constructor(internal val store: DocumentStore, val path: String) {
    val id: String get() = path.substringAfterLast('/')
    val parent: CollectionReference get() = CollectionReference(store, path.substringBeforeLast('/'))
    val snapshots: Flow<DocumentSnapshot> get() = store.changes.map { store.read(path) }.distinctUntilChanged().map { DocumentSnapshot(this, it) }

    fun snapshots(includeMetadataChanges: Boolean = false): Flow<DocumentSnapshot> = snapshots
    fun collection(collectionPath: String): CollectionReference = CollectionReference(store, "$path/$collectionPath")

    suspend fun get(): DocumentSnapshot = DocumentSnapshot(this, store.read(path))

    suspend inline fun <reified T : Any> set(data: T, merge: Boolean = false, noinline buildSettings: EncodeSettings.Builder.() -> Unit = {}) =
        setEncoded(encodeValue(data, buildSettings), merge)

    suspend inline fun <T : Any> set(strategy: SerializationStrategy<T>, data: T, merge: Boolean = false, noinline buildSettings: EncodeSettings.Builder.() -> Unit = {}) =
        setEncoded(encode(strategy, data, buildSettings), merge)

    /** Replaces the given top-level fields of an existing document. */
    suspend inline fun <reified T : Any> update(data: T, noinline buildSettings: EncodeSettings.Builder.() -> Unit = {}) =
        updateEncoded(encodeValue(data, buildSettings))

    suspend inline fun <T : Any> update(strategy: SerializationStrategy<T>, data: T, noinline buildSettings: EncodeSettings.Builder.() -> Unit = {}) =
        updateEncoded(encode(strategy, data, buildSettings))

    /** Field names may be dotted paths ("a.b") into nested maps. */
    suspend fun update(vararg fieldsAndValues: Pair<String, Any?>) =
        store.write(path, updateWrite(path, fieldsAndValues.map { (field, value) -> field to encodeAny(value) }))

    suspend fun delete() = store.write(path) { null }

    @PublishedApi
    internal fun setEncoded(data: JsonElement, merge: Boolean) = store.write(path, setWrite(data.jsonObject, merge))

    @PublishedApi
    internal fun updateEncoded(data: JsonElement) = store.write(path, updateWrite(path, data.jsonObject.toList()))

    override fun equals(other: Any?) = other is DocumentReference && other.store === store && other.path == path
    override fun hashCode() = path.hashCode()
    override fun toString() = "DocumentReference($path)"
}

class DocumentSnapshot internal constructor(val reference: DocumentReference, internal val fields: JsonObject?) {
    val exists: Boolean get() = fields != null
    val id: String get() = reference.id

    fun contains(field: String): Boolean = fieldValue(fields, field) != null

    inline fun <reified T> get(field: String, noinline buildSettings: DecodeSettings.Builder.() -> Unit = {}): T =
        get(field, serializer<T>(), buildSettings)

    fun <T> get(field: String, strategy: DeserializationStrategy<T>, buildSettings: DecodeSettings.Builder.() -> Unit = {}): T =
        decode(strategy, fieldValue(fields, field) ?: JsonNull, buildSettings)

    inline fun <reified T> data(noinline buildSettings: DecodeSettings.Builder.() -> Unit = {}): T = data(serializer<T>(), buildSettings)

    fun <T> data(strategy: DeserializationStrategy<T>, buildSettings: DecodeSettings.Builder.() -> Unit = {}): T =
        decode(strategy, fields ?: JsonNull, buildSettings)
}

class QuerySnapshot internal constructor(val documents: List<DocumentSnapshot>)

class WriteBatch internal constructor(private val store: DocumentStore) {
    private val writes = mutableListOf<Pair<String, DocumentWrite>>()

    inline fun <reified T : Any> set(documentRef: DocumentReference, data: T, merge: Boolean = false, noinline buildSettings: EncodeSettings.Builder.() -> Unit = {}): WriteBatch =
        setEncoded(documentRef, encodeValue(data, buildSettings), merge)

    fun <T : Any> set(documentRef: DocumentReference, strategy: SerializationStrategy<T>, data: T, merge: Boolean = false, buildSettings: EncodeSettings.Builder.() -> Unit = {}): WriteBatch =
        setEncoded(documentRef, encode(strategy, data, buildSettings), merge)

    inline fun <reified T : Any> update(documentRef: DocumentReference, data: T, noinline buildSettings: EncodeSettings.Builder.() -> Unit = {}): WriteBatch =
        updateEncoded(documentRef, encodeValue(data, buildSettings))

    fun update(documentRef: DocumentReference, vararg fieldsAndValues: Pair<String, Any?>): WriteBatch =
        add(documentRef.path, updateWrite(documentRef.path, fieldsAndValues.map { (field, value) -> field to encodeAny(value) }))

    fun delete(documentRef: DocumentReference): WriteBatch = add(documentRef.path) { null }

    /** Applies all the batch's writes at once. */
    suspend fun commit() = store.write(writes.toList())

    @PublishedApi
    internal fun setEncoded(documentRef: DocumentReference, data: JsonElement, merge: Boolean) =
        add(documentRef.path, setWrite(data.jsonObject, merge))

    @PublishedApi
    internal fun updateEncoded(documentRef: DocumentReference, data: JsonElement) =
        add(documentRef.path, updateWrite(documentRef.path, data.jsonObject.toList()))

    private fun add(path: String, write: DocumentWrite) = apply { writes += path to write }
}

class Filter internal constructor(internal val matches: (JsonObject) -> Boolean)

class FilterBuilder internal constructor() {
    infix fun String.equalTo(value: Any?): Filter = encodeAny(value).let { v -> test { compareJson(it, v) == 0 } }
    infix fun String.notEqualTo(value: Any?): Filter = encodeAny(value).let { v -> test { compareJson(it, v) != 0 } }
    infix fun String.lessThan(value: Any): Filter = range(value) { it < 0 }
    infix fun String.greaterThan(value: Any): Filter = range(value) { it > 0 }
    infix fun String.lessThanOrEqualTo(value: Any): Filter = range(value) { it <= 0 }
    infix fun String.greaterThanOrEqualTo(value: Any): Filter = range(value) { it >= 0 }
    infix fun String.contains(value: Any): Filter = encodeAny(value).let { v -> test { it is JsonArray && it.any { e -> compareJson(e, v) == 0 } } }
    infix fun String.containsAny(values: List<Any>): Filter = encodeAny(values).let { v -> test { it is JsonArray && it.any { e -> (v as JsonArray).any { w -> compareJson(e, w) == 0 } } } }
    infix fun String.inArray(values: List<Any>): Filter = encodeAny(values).let { v -> test { (v as JsonArray).any { e -> compareJson(it, e) == 0 } } }

    infix fun Filter.and(right: Filter): Filter = Filter { matches(it) && right.matches(it) }
    infix fun Filter.or(right: Filter): Filter = Filter { matches(it) || right.matches(it) }
    fun all(vararg filters: Filter): Filter? = filters.reduceOrNull { left, right -> left and right }
    fun any(vararg filters: Filter): Filter? = filters.reduceOrNull { left, right -> left or right }

    // A document without the field matches no filter, as in Firestore.
    private fun String.test(check: (JsonElement) -> Boolean) = Filter { fields -> fieldValue(fields, this)?.let(check) ?: false }

    // Range filters only match values of the same type.
    private fun String.range(value: Any, check: (Int) -> Boolean) = encodeAny(value).let { v ->
        test { typeRank(it) == typeRank(v) && check(compareJson(it, v)) }
    }
}

class FirebaseFirestoreException(internal val errorCode: FirestoreExceptionCode, message: String) : FirebaseException(message)

val FirebaseFirestoreException.code: FirestoreExceptionCode get() = errorCode

enum class FirestoreExceptionCode {
    OK, CANCELLED, UNKNOWN, INVALID_ARGUMENT, DEADLINE_EXCEEDED, NOT_FOUND, ALREADY_EXISTS, PERMISSION_DENIED,
    RESOURCE_EXHAUSTED, FAILED_PRECONDITION, ABORTED, OUT_OF_RANGE, UNIMPLEMENTED, INTERNAL, UNAVAILABLE, DATA_LOSS,
    UNAUTHENTICATED,
}

// Firestore's order across value types: null, booleans, numbers, strings, arrays, maps.
private fun typeRank(value: JsonElement) = when {
    value is JsonNull -> 0
    value is JsonPrimitive && value.isString -> 3
    value is JsonPrimitive && value.booleanOrNull != null -> 1
    value is JsonPrimitive -> 2
    value is JsonArray -> 4
    else -> 5
}

private fun compareJson(a: JsonElement, b: JsonElement): Int {
    val rank = typeRank(a)
    if (rank != typeRank(b)) return rank.compareTo(typeRank(b))
    return when (rank) {
        1 -> a.jsonPrimitive.boolean.compareTo(b.jsonPrimitive.boolean)
        2 -> a.jsonPrimitive.double.compareTo(b.jsonPrimitive.double)
        3 -> a.jsonPrimitive.content.compareTo(b.jsonPrimitive.content)
        else -> if (a == b) 0 else a.toString().compareTo(b.toString())
    }
}
