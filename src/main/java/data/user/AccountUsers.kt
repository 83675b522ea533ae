package data.user

import data.DomainMapper
import data.account.model.FirestoreMapper
import kotlinx.serialization.Serializable

/**
 * The roles a user can hold in an account; the role decides what its holder may change.
 */
enum class AccountRole(val canEditSchedule: Boolean, val canEditYearData: Boolean, val canMessage: Boolean) {
    Owner(true, true, true),
    Admin(true, true, true),
    Editor(true, true, false),
    Messenger(false, false, true),
}

/**
 * A user's role in an account. signedInUserId is the organizer signed in on this device, so the
 * entry with that user id is the active user.
 */
data class AccountUsers(
    val userId: String,
    val email: String,
    val role: AccountRole,
    val signedInUserId: String,
) : FirestoreMapper<AccountUsersNetwork> {
    val canEditSchedule: Boolean get() = role.canEditSchedule
    val canEditYearData: Boolean get() = role.canEditYearData
    val canMessage: Boolean get() = role.canMessage

    fun isActiveUser(): Boolean = userId == signedInUserId

    fun isAdminOrOwner(): Boolean = role == AccountRole.Owner || role == AccountRole.Admin

    override fun mapToFirestore(vararg param: String): AccountUsersNetwork = AccountUsersNetwork(userId, email, role)
}

@Serializable
data class AccountUsersNetwork(
    val userId: String = "",
    val email: String = "",
    val role: AccountRole = AccountRole.Editor,
) : DomainMapper<AccountUsers> {
    /** param[0] is the signed-in organizer's user id. */
    override fun mapToDomain(vararg param: String): AccountUsers = AccountUsers(userId, email, role, param[0])
}
