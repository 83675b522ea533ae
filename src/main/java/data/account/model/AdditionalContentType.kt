/*
 * Models an account's extra screens as either a titled list of header/content pairs or a titled
 * web URL. Each variant and pair converts itself to its Firestore network form, and all expose a
 * per-instance random key and a display name for reordering.
 */
package data.account.model

import common.randomUUID
import kotlinx.serialization.Serializable
import ui.screens.settings.ReOrderable

@Serializable
sealed class AdditionalContentType : ReOrderable {
    abstract val screenTitle: String

    @Serializable
    data class AdditionalContent(
        override val screenTitle: String = "",
        val additionalContent: List<HeaderAndContent> = emptyList()
    ) : AdditionalContentType(), FirestoreMapper<AdditionalContentTypeNetwork.AdditionalContentNetwork> {
        /**
         * Set in the body, so the key is left out of equals and hashCode, and every copy() gets a
         * fresh key.
         */
        override val key: String = randomUUID()

        override val name: String = screenTitle

        override fun mapToFirestore(vararg param: String): AdditionalContentTypeNetwork.AdditionalContentNetwork {
            return AdditionalContentTypeNetwork.AdditionalContentNetwork(
                screenTitle,
                additionalContent.map { it.mapToFirestore() }
            )
        }

        fun isContentEmpty(): Boolean {
            // An empty list, or any fully blank pair, counts: [("Intro","Hi"), ("","  ")] gives
            // true.
            return additionalContent.any { it.isEmpty() } || additionalContent.isEmpty()
        }

        companion object {
            /**
             * Starts with one blank pair, so isContentEmpty() stays true until it is filled in.
             */
            fun createEmptyEntry() = AdditionalContent(
                additionalContent = listOf(HeaderAndContent())
            )
        }
    }

    @Serializable
    data class AdditionalContentWeb(
        override val screenTitle: String = "",
        val url: String = ""
    ) : AdditionalContentType(), FirestoreMapper<AdditionalContentTypeNetwork.AdditionalContentWebNetwork> {
        override val key: String = randomUUID()

        override val name: String = screenTitle

        override fun mapToFirestore(vararg param: String): AdditionalContentTypeNetwork.AdditionalContentWebNetwork {
            return AdditionalContentTypeNetwork.AdditionalContentWebNetwork(
                screenTitle,
                url
            )
        }
    }

    @Serializable
    data class HeaderAndContent(
        val header: String = "",
        val content: String = ""
    ) : FirestoreMapper<HeaderAndContentNetwork>, ReOrderable {

        override val key: String = randomUUID()

        override val name: String = header

        override fun mapToFirestore(vararg param: String): HeaderAndContentNetwork {
            return HeaderAndContentNetwork(
                header,
                content
            )
        }

        /**
         * Whitespace-only text counts as blank, so a pair with only a header is not empty.
         */
        fun isEmpty() = header.isBlank() && content.isBlank()
    }
}
