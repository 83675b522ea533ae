/*
 * The Firestore form of a TagColor, with empty defaults so that missing fields still deserialize.
 */
package data.account.model

import data.DomainMapper
import kotlinx.serialization.Serializable

@Serializable
data class TagColorNetwork(
    val tag: String = "",
    val color: String = "",
) : DomainMapper<TagColor> {
    override fun mapToDomain(vararg param: String): TagColor = TagColor(tag, color)
}
