package data.account.model

import kotlinx.serialization.Serializable

/**
 * A stage of the event. Performances refer to it by key; color is a hex colour such as "#0F82AF".
 */
@Serializable
data class Stage(
    val key: String,
    val name: String,
    val color: String,
) : FirestoreMapper<StageNetwork> {
    override fun mapToFirestore(vararg param: String): StageNetwork = StageNetwork(key, name, color)
}
