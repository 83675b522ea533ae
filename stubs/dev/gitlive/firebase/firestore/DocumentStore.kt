// Stand-in for the Firebase SDK's Firestore backend: the documents of the Firestore stand-in, by
// full path ("accounts/a1/events/e1"), kept in memory or, when the system property
// festival.firestore.file names a JSON file, loaded from it at start and written to it after each
// change (a flat object: document path -> fields, so a tester can write one by hand). Changes another
// program makes to that file are read back, so two running programs share the documents.
package dev.gitlive.firebase.firestore

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import java.io.File
import kotlin.concurrent.thread

internal typealias DocumentWrite = (JsonObject?) -> JsonObject?

internal class DocumentStore(private val file: File?) {
    private val json = Json { prettyPrint = true }
    private val documents = mutableMapOf<String, JsonObject>()
    private var loadedStamp = 0L
    private val changeCount = MutableStateFlow(0L)

    init {
        if (file != null) thread(isDaemon = true) { while (true) { reloadIfChanged(); Thread.sleep(500) } }
    }

    @Synchronized
    private fun reloadIfChanged() {
        val file = file ?: return
        if (!file.exists() || file.lastModified() == loadedStamp) return
        val stamp = file.lastModified()
        // A file the other program is still writing fails to parse: it is read on the next round.
        val read = runCatching { json.decodeFromString<Map<String, JsonObject>>(file.readText()) }.getOrNull() ?: return
        documents.clear()
        documents.putAll(read)
        loadedStamp = stamp
        changeCount.value++
    }

    /** Counts the changes; snapshot flows re-read the store whenever it moves. */
    val changes: StateFlow<Long> = changeCount

    @Synchronized
    fun read(path: String): JsonObject? = reloadIfChanged().let { documents[path] }

    @Synchronized
    fun children(collectionPath: String): List<Pair<String, JsonObject>> = reloadIfChanged().let {
        documents.entries.filter { it.key.substringBeforeLast('/') == collectionPath }.map { it.key to it.value }
    }

    fun write(path: String, write: DocumentWrite) = write(listOf(path to write))

    /** Applies all writes or none: each sees the result of the writes before it; null deletes. */
    @Synchronized
    fun write(writes: List<Pair<String, DocumentWrite>>) {
        reloadIfChanged()
        val results = LinkedHashMap<String, JsonObject?>()
        writes.forEach { (path, write) -> results[path] = write(if (path in results) results[path] else documents[path]) }
        results.forEach { (path, fields) -> if (fields == null) documents.remove(path) else documents[path] = fields }
        file?.apply { parentFile?.mkdirs() }?.writeText(json.encodeToString(JsonObject(documents.toSortedMap())))
        loadedStamp = file?.lastModified() ?: 0L
        changeCount.value++
    }
}

internal fun setWrite(data: JsonObject, merge: Boolean): DocumentWrite = { old -> if (merge && old != null) deepMerge(old, data) else data }

/** Replaces the given fields; a missing document fails as in Firestore. */
internal fun updateWrite(path: String, fields: List<Pair<String, JsonElement>>): DocumentWrite = { old ->
    JsonObject((old ?: throw FirebaseFirestoreException("No document to update: $path")) + fields)
}

private fun deepMerge(old: JsonObject, new: JsonObject): JsonObject = JsonObject(old + new.mapValues { (key, value) ->
    val oldValue = old[key]
    if (oldValue is JsonObject && value is JsonObject) deepMerge(oldValue, value) else value
})
