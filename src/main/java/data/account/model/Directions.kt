package data.account.model

import kotlinx.serialization.Serializable

/**
 * How to reach the event: its address and free directions text; either may be missing.
 */
@Serializable
data class Directions(
    val address: Address? = null,
    val text: String? = null,
) : FirestoreMapper<DirectionsNetwork> {
    override fun mapToFirestore(vararg param: String): DirectionsNetwork = DirectionsNetwork(address, text)

    /** "City, Country" from the address parts that are filled in; blank without an address. */
    fun shortLocation(): String = listOfNotNull(address?.city, address?.country).filter { it.isNotBlank() }.joinToString(", ")
}

/**
 * A postal address. It is stored in the same shape locally and in Firestore.
 */
@Serializable
data class Address(
    val street: String = "",
    val city: String = "",
    val region: String = "",
    val postalCode: String = "",
    val country: String = "",
) {
    /** Street, city and country are enough to find the place on a map. */
    fun isFullAddress(): Boolean = street.isNotBlank() && city.isNotBlank() && country.isNotBlank()

    /** The filled-in parts, comma separated. */
    fun singleLineAddress(): String = listOf(street, city, region, postalCode, country).filter { it.isNotBlank() }.joinToString(", ")
}
