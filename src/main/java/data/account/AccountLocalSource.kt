/*
 * Implements the local API over SQLDelight queries, converting each row with mapToDomain on read
 * and mapToLocal on write. Account users are keyed by account id and lowercase e-mail, year data
 * by event id.
 */
package data.account

import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToOneNotNull
import com.evdevio.database.AccountQueries
import com.evdevio.database.AccountUserLocal
import com.evdevio.database.CurrentVersionStateQueries
import com.evdevio.database.YearDataQueries
import com.russhwolf.settings.Settings
import data.account.model.Account
import data.account.model.YearData
import data.account.model.mapToDomain
import data.user.AccountRole
import data.user.AccountUsers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class AccountLocalSource(
    private val accountQueries: AccountQueries,
    private val yearDataQueries: YearDataQueries,
    settings: Settings,
    currentVersionStateQueries: CurrentVersionStateQueries,
) : AccountLocalApi {
    /**
     * Every stored account, converted row by row; empty when none are cached.
     */
    override fun getAccountList(): List<Account> = accountQueries.selectAll().executeAsList().map { it.mapToDomain() }

    /**
     * Null when no row has that id; more than one matching row makes executeAsOneOrNull throw.
     */
    override fun getAccount(accountId: String): Account? = accountQueries.select(accountId).executeAsOneOrNull()?.mapToDomain()

    override fun saveAccount(account: Account) {
        accountQueries.insert(account.mapToLocal())
    }

    /**
     * The stored role text must match an AccountRole name exactly, or valueOf throws
     * IllegalArgumentException.
     */
    override fun getAccountUsers(accountId: String, signedInUserId: String): List<AccountUsers> =
        accountQueries.selectUsers(accountId).executeAsList().map { AccountUsers(it.userId, it.email, AccountRole.valueOf(it.role), signedInUserId) }

    override fun saveAccountUser(accountId: String, accountUser: AccountUsers) {
        // The e-mail is lowercased so saving the same address in another case hits the same row
        // key.
        accountQueries.insertUser(AccountUserLocal(accountId, accountUser.email.lowercase(), accountUser.userId, accountUser.role.name))
    }

    override fun removeAccountUser(accountId: String, accountUser: AccountUsers) {
        // Lowercased to match how saveAccountUser stored it.
        accountQueries.deleteUser(accountId, accountUser.email.lowercase())
    }

    override fun getYearData(eventId: String): YearData? = yearDataQueries.select(eventId).executeAsOneOrNull()?.mapToDomain()

    // Each content source has its own database, so the event id alone (no prefix) is the row id.
    override fun saveYearData(yearData: YearData) {
        yearDataQueries.insert(yearData.mapToLocal(""))
    }

    /**
     * mapToOneNotNull skips emissions while the event has no row, so nothing is emitted until one
     * is saved; the query runs on Dispatchers.IO.
     */
    override fun observeYearData(eventId: String): Flow<YearData> =
        yearDataQueries.select(eventId).asFlow().mapToOneNotNull(Dispatchers.IO).map { it.mapToDomain() }
}
