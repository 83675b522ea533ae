/*
 * Holds the network form of additional-content screens as a sealed hierarchy and turns each
 * variant into its matching AdditionalContentType domain object. When decoding,
 * kotlinx.serialization chooses the subclass from the SerialName value in the payload, and
 * mapToDomain then copies the fields across.
 */
package data.account.model

import data.DomainMapper
import extensions.mapListToDomain
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Being sealed limits polymorphic decoding to the two nested subclasses below.
 */
@Serializable
sealed class AdditionalContentTypeNetwork {
    @Serializable
    @SerialName("AdditionalContentNetwork")
    data class AdditionalContentNetwork(
        val screenTitle: String,
        val additionalContent: List<HeaderAndContentNetwork>,
    ): AdditionalContentTypeNetwork(), DomainMapper<AdditionalContentType.AdditionalContent> {
        /**
         * The param arguments are ignored; the nested list is converted through mapListToDomain.
         */
        override fun mapToDomain(vararg param: String): AdditionalContentType.AdditionalContent {
            return AdditionalContentType.AdditionalContent(
                screenTitle = screenTitle,
                additionalContent = additionalContent.mapListToDomain()
            )
        }
    }

    @Serializable
    @SerialName("AdditionalContentWebNetwork")
    data class AdditionalContentWebNetwork(
        val screenTitle: String,
        val url: String,
    ): AdditionalContentTypeNetwork(), DomainMapper<AdditionalContentType.AdditionalContentWeb> {
        /**
         * Both strings are passed through unchanged, and param is not used.
         */
        override fun mapToDomain(vararg param: String): AdditionalContentType.AdditionalContentWeb {
            return AdditionalContentType.AdditionalContentWeb(
                screenTitle = screenTitle,
                url = url,
            )
        }
    }

    companion object
}
