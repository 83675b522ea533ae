// Stand-in for the Firebase SDK's Firestore (dev.gitlive firebase-firestore 2.x API shapes): the
// members the app calls, working on the local DocumentStore (paths, subcollections, queries with
// ranges, array-contains and ordering, merge writes, batches, snapshot flows that emit on change).
// Data is encoded with kotlinx-serialization, as the real API does.
package dev.gitlive.firebase.firestore

import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.FirebaseException
import dev.gitlive.firebase.decode
import dev.gitlive.firebase.encodeAny
import dev.gitlive.firebase.encodeValue
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.serialization.DeserializationStrategy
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

class FirebaseFirestore internal constructor(private val store: DocumentStore) {
    fun collection(collectionPath: String): CollectionReference = CollectionReference(store, collectionPath)
    fun batch(): WriteBatch = WriteBatch(store)

    /** The stand-in keeps no offline cache, so there is no persistence to turn off. */
    fun setSettings(persistenceEnabled: Boolean? = null) {}
}

enum class Direction { ASCENDING, DESCENDING }

open class Query internal constructor(
    internal val store: DocumentStore,
    internal val collectionPath: String,
    private val filters: List<Filter> = emptyList(),
    private val orders: List<Pair<String, Direction>> = emptyList(),
) {
    fun where(builder: FilterBuilder.() -> Filter): Query = Query(store, collectionPath, filters + FilterBuilder().builder(), orders)

    fun orderBy(field: String, direction: Direction = Direction.ASCENDING): Query =
        Query(store, collectionPath, filters, orders + (field to direction))

    /**
     * Any mix of filters and orders runs here without an index, while Firestore rejects a query
     * that needs a composite index not yet created. Ties also always fall back to ascending
     * document path, whereas Firestore's implicit order by document name follows the direction of
     * the last orderBy.
     */
    suspend fun get(): QuerySnapshot =
        QuerySnapshot(matching().map { (path, fields) -> DocumentSnapshot(DocumentReference(store, path), fields) })

    // Like Firestore: ordering leaves out documents without the field; ties go by document id.
    private fun matching(): List<Pair<String, JsonObject>> = store.children(collectionPath)
        .filter { (_, fields) -> filters.all { it.matches(fields) } && orders.all { fields[it.first] != null } }
        .sortedWith { (pathA, a), (pathB, b) ->
            orders.firstNotNullOfOrNull { (field, direction) ->
                val order = compareJson(a.getValue(field), b.getValue(field))
                (if (direction == Direction.DESCENDING) -order else order).takeIf { it != 0 }
            } ?: pathA.compareTo(pathB)
        }
}

class CollectionReference internal constructor(store: DocumentStore, path: String) : Query(store, path) {
    fun document(documentPath: String): DocumentReference = DocumentReference(store, "$collectionPath/$documentPath")
}

class DocumentReference internal constructor(internal val store: DocumentStore, val path: String) {
    val snapshots: Flow<DocumentSnapshot> get() = store.changes.map { store.read(path) }.distinctUntilChanged().map { DocumentSnapshot(this, it) }

    fun collection(collectionPath: String): CollectionReference = CollectionReference(store, "$path/$collectionPath")

    suspend fun get(): DocumentSnapshot = DocumentSnapshot(this, store.read(path))

    suspend inline fun <reified T : Any> set(data: T, merge: Boolean = false) = setEncoded(encodeValue(data), merge)

    suspend fun delete() = store.write(path) { null }

    @PublishedApi
    internal fun setEncoded(data: JsonElement, merge: Boolean) = store.write(path, setWrite(data.jsonObject, merge))
}

class DocumentSnapshot internal constructor(val reference: DocumentReference, internal val fields: JsonObject?) {
    val exists: Boolean get() = fields != null

    inline fun <reified T> get(field: String): T = get(field, serializer<T>())

    fun <T> get(field: String, strategy: DeserializationStrategy<T>): T = decode(strategy, fields?.get(field) ?: JsonNull)

    inline fun <reified T> data(): T = data(serializer<T>())

    fun <T> data(strategy: DeserializationStrategy<T>): T = decode(strategy, fields ?: JsonNull)
}

class QuerySnapshot internal constructor(val documents: List<DocumentSnapshot>)

class WriteBatch internal constructor(private val store: DocumentStore) {
    private val writes = mutableListOf<Pair<String, DocumentWrite>>()

    inline fun <reified T : Any> set(documentRef: DocumentReference, data: T, merge: Boolean = false): WriteBatch =
        setEncoded(documentRef, encodeValue(data), merge)

    /**
     * Each field name is taken as one top-level key, so "a.b" adds a key with a dot in it, while
     * Firestore's update reads a dotted name as a path into nested maps.
     */
    fun update(documentRef: DocumentReference, vararg fieldsAndValues: Pair<String, Any?>): WriteBatch =
        add(documentRef.path, updateWrite(documentRef.path, fieldsAndValues.map { (field, value) -> field to encodeAny(value) }))

    fun delete(documentRef: DocumentReference): WriteBatch = add(documentRef.path) { null }

    /** Applies all the batch's writes at once. */
    suspend fun commit() = store.write(writes.toList())

    @PublishedApi
    internal fun setEncoded(documentRef: DocumentReference, data: JsonElement, merge: Boolean) =
        add(documentRef.path, setWrite(data.jsonObject, merge))

    private fun add(path: String, write: DocumentWrite) = apply { writes += path to write }
}

class Filter internal constructor(internal val matches: (JsonObject) -> Boolean)

class FilterBuilder internal constructor() {
    infix fun String.greaterThan(value: Any): Filter = range(value) { it > 0 }
    infix fun String.lessThanOrEqualTo(value: Any): Filter = range(value) { it <= 0 }
    infix fun String.contains(value: Any): Filter = encodeAny(value).let { v -> test { it is JsonArray && it.any { e -> compareJson(e, v) == 0 } } }

    // A document without the field matches no filter, as in Firestore.
    private fun String.test(check: (JsonElement) -> Boolean) = Filter { fields -> fields[this]?.let(check) ?: false }

    // Range filters only match values of the same type.
    private fun String.range(value: Any, check: (Int) -> Boolean) = encodeAny(value).let { v ->
        test { typeRank(it) == typeRank(v) && check(compareJson(it, v)) }
    }
}

class FirebaseFirestoreException(message: String) : FirebaseException(message)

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
    // Arrays and maps are ordered here by their JSON text, unlike Firestore, which compares arrays
    // element by element and maps key by key.
    return when (rank) {
        1 -> a.jsonPrimitive.boolean.compareTo(b.jsonPrimitive.boolean)
        2 -> a.jsonPrimitive.double.compareTo(b.jsonPrimitive.double)
        3 -> a.jsonPrimitive.content.compareTo(b.jsonPrimitive.content)
        else -> if (a == b) 0 else a.toString().compareTo(b.toString())
    }
}
