package data.account.model

import kotlinx.serialization.Serializable

/**
 * The colour (hex, such as "#0F82AF") given to performances of artists that carry this tag in
 * their genre list.
 */
@Serializable
data class TagColor(
    val tag: String,
    val color: String,
) : FirestoreMapper<TagColorNetwork> {
    override fun mapToFirestore(vararg param: String): TagColorNetwork = TagColorNetwork(tag, color)
}
