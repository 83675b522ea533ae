/*
 * The Firestore form of a Stage, with empty defaults so that incomplete documents still
 * deserialize.
 */
package data.account.model

import data.DomainMapper
import kotlinx.serialization.Serializable

@Serializable
data class StageNetwork(
    val key: String = "",
    val name: String = "",
    val color: String = "",
) : DomainMapper<Stage> {
    override fun mapToDomain(vararg param: String): Stage = Stage(key, name, color)
}
