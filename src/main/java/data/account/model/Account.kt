/*
 * Converts an organizer's account between its domain form, its Firestore form and its local
 * database row, in both directions.
 */
package data.account.model

import com.evdevio.database.AccountLocal
import data.LocalMapper
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

/**
 * An organizer's account: the festival as attendees know it, with its events.
 */
data class Account(
    val accountId: String,
    val accountName: String,
    val websiteUrl: String = "",
    val storeUrl: String = "",
    val supportEmail: String = "",
    val bannerImageUrl: String = "",
    val iconImageUrl: String = "",
    val socialList: List<String> = emptyList(),
    val eventList: List<EventReference> = emptyList(),
    val isCommunityEvent: Boolean = false,
) : FirestoreMapper<AccountNetwork>, LocalMapper<AccountLocal> {
    /**
     * Each EventReference is converted on its own, and the vararg params are ignored.
     */
    override fun mapToFirestore(vararg param: String): AccountNetwork = AccountNetwork(
        accountId, accountName, websiteUrl, storeUrl, supportEmail, bannerImageUrl, iconImageUrl,
        socialList, eventList.map { it.mapToFirestore() }, isCommunityEvent
    )

    /** The lists are stored as JSON text and the flag as 1 or 0. */
    override fun mapToLocal(vararg param: String): AccountLocal = AccountLocal(
        accountId, accountName, websiteUrl, storeUrl, supportEmail, bannerImageUrl, iconImageUrl,
        Json.encodeToString(ListSerializer(String.serializer()), socialList),
        Json.encodeToString(ListSerializer(EventReference.serializer()), eventList),
        if (isCommunityEvent) 1L else 0L
    )
}

/**
 * Reverses mapToLocal: the JSON text columns are decoded back to lists, and malformed text throws.
 * Only 1 counts as a community event, so a stored 2 would read as false.
 */
fun AccountLocal.mapToDomain(): Account = Account(
    accountId, accountName, websiteUrl, storeUrl, supportEmail, bannerImageUrl, iconImageUrl,
    Json.decodeFromString(ListSerializer(String.serializer()), socialList),
    Json.decodeFromString(ListSerializer(EventReference.serializer()), eventList),
    isCommunityEvent == 1L
)
