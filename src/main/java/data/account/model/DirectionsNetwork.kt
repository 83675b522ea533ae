/*
 * The Firestore form of Directions; both fields default to null, so either may be absent.
 */
package data.account.model

import data.DomainMapper
import kotlinx.serialization.Serializable

@Serializable
data class DirectionsNetwork(
    val address: Address? = null,
    val text: String? = null,
) : DomainMapper<Directions> {
    override fun mapToDomain(vararg param: String): Directions = Directions(address, text)
}
