/*
 * Gives typed access to the accountLocal and accountUserLocal tables. Reads are LocalQueries Query
 * objects, mapped by position from SELECT *, so the data class field order must match the CREATE
 * TABLE column order in LiveDatabase.Schema. Every write goes through LocalQueries.write. The
 * class is bound to the table name accountLocal, so user queries also register listeners and
 * notify under that name: a user write re-runs account queries, and an account write re-runs
 * selectUsers.
 */
package com.evdevio.database

import app.cash.sqldelight.Query
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

/**
 * A row of accountLocal; socialList and eventList hold JSON text.
 */
public data class AccountLocal(
  public val accountId: String,
  public val accountName: String,
  public val websiteUrl: String,
  public val storeUrl: String,
  public val supportEmail: String,
  public val bannerImageUrl: String,
  public val iconImageUrl: String,
  public val socialList: String,
  public val eventList: String,
  public val isCommunityEvent: Long,
)

/**
 * A row of accountUserLocal: a user's role in an account, by lowercase e-mail (the demo's users).
 */
public data class AccountUserLocal(
  public val accountId: String,
  public val email: String,
  public val userId: String,
  public val role: String,
)

public class AccountQueries(
  driver: SqlDriver,
) : LocalQueries(driver, "accountLocal") {
  /**
   * Columns are read by index in table order. Each !! throws if a NOT NULL column ever comes back
   * null. isCommunityEvent is an INTEGER flag read as a Long.
   */
  private fun row(cursor: SqlCursor) = AccountLocal(
    cursor.getString(0)!!,
    cursor.getString(1)!!,
    cursor.getString(2)!!,
    cursor.getString(3)!!,
    cursor.getString(4)!!,
    cursor.getString(5)!!,
    cursor.getString(6)!!,
    cursor.getString(7)!!,
    cursor.getString(8)!!,
    cursor.getLong(9)!!
  )

  public fun selectAll(): Query<AccountLocal> = query("selectAll", "SELECT * FROM accountLocal",
      mapper = ::row)

  public fun select(accountId: String): Query<AccountLocal> = query("select",
      "SELECT * FROM accountLocal WHERE accountId = ?", { bindString(0, accountId) }, ::row)

  /**
   * INSERT OR REPLACE deletes any row with the same accountId and writes this one whole, so
   * callers must pass every field, not only the changed ones.
   */
  public fun insert(accountLocal: AccountLocal): QueryResult<Long> = write(
      "INSERT OR REPLACE INTO accountLocal VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)") {
    // Bind indexes start at 0 and follow the table's column order, because VALUES names no
    // columns.
    bindString(0, accountLocal.accountId)
    bindString(1, accountLocal.accountName)
    bindString(2, accountLocal.websiteUrl)
    bindString(3, accountLocal.storeUrl)
    bindString(4, accountLocal.supportEmail)
    bindString(5, accountLocal.bannerImageUrl)
    bindString(6, accountLocal.iconImageUrl)
    bindString(7, accountLocal.socialList)
    bindString(8, accountLocal.eventList)
    bindLong(9, accountLocal.isCommunityEvent)
  }

  /**
   * Only the account row is removed; its accountUserLocal rows stay.
   */
  public fun delete(accountId: String): QueryResult<Long> =
      write("DELETE FROM accountLocal WHERE accountId = ?") { bindString(0, accountId) }

  /**
   * Because listeners are registered under accountLocal, this query re-runs after account writes
   * as well as user writes.
   */
  public fun selectUsers(accountId: String): Query<AccountUserLocal> = query("selectUsers",
      "SELECT * FROM accountUserLocal WHERE accountId = ?", { bindString(0, accountId) }) { cursor ->
    AccountUserLocal(cursor.getString(0)!!, cursor.getString(1)!!, cursor.getString(2)!!, cursor.getString(3)!!)
  }

  /**
   * The key is (accountId, email), so inserting the same pair again replaces its userId and role.
   */
  public fun insertUser(accountUserLocal: AccountUserLocal): QueryResult<Long> =
      write("INSERT OR REPLACE INTO accountUserLocal VALUES (?, ?, ?, ?)") {
    bindString(0, accountUserLocal.accountId)
    bindString(1, accountUserLocal.email)
    bindString(2, accountUserLocal.userId)
    bindString(3, accountUserLocal.role)
  }

  public fun deleteUser(accountId: String, email: String): QueryResult<Long> =
      write("DELETE FROM accountUserLocal WHERE accountId = ? AND email = ?") {
    bindString(0, accountId)
    bindString(1, email)
  }
}
