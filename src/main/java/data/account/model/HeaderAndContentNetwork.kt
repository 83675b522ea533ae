/*
 * The Firestore form of a header-and-content block, mapped back to
 * AdditionalContentType.HeaderAndContent with both texts copied unchanged.
 */
package data.account.model

import data.DomainMapper
import kotlinx.serialization.Serializable

@Serializable
data class HeaderAndContentNetwork(
    val header: String = "",
    val content: String = "",
) : DomainMapper<AdditionalContentType.HeaderAndContent> {
    override fun mapToDomain(vararg param: String) = AdditionalContentType.HeaderAndContent(header, content)
}
