/*
 * Holds the Firestore shape of an account. Every field has a default, so a document with missing
 * fields still deserializes.
 */
package data.account.model

import data.DomainMapper
import extensions.mapListToDomain
import kotlinx.serialization.Serializable

/**
 * An account as stored in Firestore.
 */
@Serializable
data class AccountNetwork(
    val accountId: String = "",
    val accountName: String = "",
    val websiteUrl: String = "",
    val storeUrl: String = "",
    val supportEmail: String = "",
    val bannerImageUrl: String = "",
    val iconImageUrl: String = "",
    val socialList: List<String> = listOf(),
    val eventList: List<EventReferenceNetwork> = listOf(),
    val isCommunityEvent: Boolean = false,
) : DomainMapper<Account> {
    /**
     * Event references go through mapListToDomain, and every other field is copied as is.
     */
    override fun mapToDomain(vararg param: String): Account = Account(
        accountId, accountName, websiteUrl, storeUrl, supportEmail, bannerImageUrl, iconImageUrl,
        socialList, eventList.mapListToDomain(), isCommunityEvent
    )
}
