/*
 * The Firestore form of a Faq; mapping back gives the Faq a new random key each time.
 */
package data.account.model

import data.DomainMapper
import kotlinx.serialization.Serializable

@Serializable
data class FaqNetwork(
    val question: String = "",
    val answer: String = "",
) : DomainMapper<Faq> {
    override fun mapToDomain(vararg param: String): Faq = Faq(question, answer)
}
