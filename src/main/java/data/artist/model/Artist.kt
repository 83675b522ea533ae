/*
 * Converts an event-year artist between three forms: the domain Artist sent to Firestore as
 * ArtistNetwork, the local database row ArtistLocal, and the Artist rebuilt from that row by the
 * extension below. The network form keeps lists and types as they are. The local row flattens
 * lists to JSON text, Ints to Longs and the flag to a number.
 */
package data.artist.model

import com.evdevio.database.ArtistLocal
import data.LocalMapper
import data.account.model.FirestoreMapper
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

/**
 * An artist of one event year with its performances. isSendNotifications marks a latest change
 * that attendees are to be notified about.
 */
data class Artist(
    val artistId: String,
    val eventId: String,
    val eventYear: Int,
    val version: Long,
    val name: String,
    val description: String,
    val imageUrl: String,
    val imageWidth: Int,
    val imageHeight: Int,
    val genreList: List<String>,
    val socialList: List<String>,
    val performanceList: List<Performance>,
    val isSendNotifications: Boolean,
) : FirestoreMapper<ArtistNetwork>, LocalMapper<ArtistLocal> {
    /**
     * Each performance is converted on its own, which turns its start and end times into text.
     */
    override fun mapToFirestore(vararg param: String): ArtistNetwork = ArtistNetwork(
        artistId, eventId, eventYear, version, name, description, imageUrl, imageWidth, imageHeight,
        genreList, socialList, performanceList.map { it.mapToFirestore() }, isSendNotifications
    )

    /** The lists are stored as JSON text and the flag as 1 or 0. */
    override fun mapToLocal(vararg param: String): ArtistLocal = ArtistLocal(
        artistId, eventId, eventYear.toLong(), version, name, description, imageUrl,
        imageWidth.toLong(), imageHeight.toLong(),
        Json.encodeToString(ListSerializer(String.serializer()), genreList),
        Json.encodeToString(ListSerializer(String.serializer()), socialList),
        Json.encodeToString(ListSerializer(Performance.serializer()), performanceList),
        if (isSendNotifications) 1L else 0L
    )
}

/**
 * Decoding throws when a list column is not JSON of the expected shape. The flag reads true only
 * for exactly 1, so a stored 1 round-trips to true and any other number gives false.
 */
fun ArtistLocal.mapToDomain(): Artist = Artist(
    artistId, eventId, eventYear.toInt(), version, name, description, imageUrl,
    imageWidth.toInt(), imageHeight.toInt(),
    Json.decodeFromString(ListSerializer(String.serializer()), genreList),
    Json.decodeFromString(ListSerializer(String.serializer()), socialList),
    Json.decodeFromString(ListSerializer(Performance.serializer()), performanceList),
    isSendNotifications == 1L
)
