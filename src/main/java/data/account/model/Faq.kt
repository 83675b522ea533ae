package data.account.model

import common.randomUUID
import kotlinx.serialization.Serializable
import ui.screens.settings.ReOrderable

@Serializable
data class Faq(
    val question: String = "",
    val answer: String = "",
) : FirestoreMapper<FaqNetwork>, ReOrderable {
    // Declared in the body like HeaderAndContent's key, so it is left out of equals.
    override val key: String = randomUUID()

    override val name: String = question

    override fun mapToFirestore(vararg param: String): FaqNetwork = FaqNetwork(question, answer)
}
