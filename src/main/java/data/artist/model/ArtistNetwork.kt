/*
 * Firestore form of an artist, turned back into the domain Artist by mapToDomain.
 */
package data.artist.model

import data.DomainMapper
import extensions.mapListToDomain
import kotlinx.serialization.Serializable

/**
 * An artist as stored in Firestore.
 */
@Serializable
data class ArtistNetwork(
    val artistId: String = "",
    val eventId: String = "",
    val eventYear: Int = 0,
    val version: Long = 1L,
    val name: String = "",
    val description: String = "",
    val imageUrl: String = "",
    val imageWidth: Int = 0,
    val imageHeight: Int = 0,
    val genreList: List<String> = listOf(),
    val socialList: List<String> = listOf(),
    val performanceList: List<PerformanceNetwork> = listOf(),
    val isSendNotifications: Boolean = false,
) : DomainMapper<Artist> {
    /**
     * The defaults let a document that lacks fields still deserialize; such a document reads as
     * version 1 with empty lists. Only the performance list is converted, and the other fields
     * pass straight across.
     */
    override fun mapToDomain(vararg param: String): Artist = Artist(
        artistId, eventId, eventYear, version, name, description, imageUrl, imageWidth, imageHeight,
        genreList, socialList, performanceList.mapListToDomain(), isSendNotifications
    )
}
