/*
 * Keeps the attendee's favourite performances in favoritePerformanceLocal, one row per
 * performanceId, with an optional rank name. Reads return live Query objects, and writes notify
 * that table's listeners. toggle runs its existence check and the resulting insert or delete
 * inside one transaction, so they act on the same state.
 */
package com.evdevio.database

import app.cash.sqldelight.Query
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

/**
 * A row of favoritePerformanceLocal: a favourite performance with its rank's name, null while
 * unranked.
 */
public data class FavoritePerformanceLocal(
  public val performanceId: String,
  public val eventId: String,
  public val favoriteRank: String?,
)

public class FavoritePerformanceQueries(
  driver: SqlDriver,
) : LocalQueries(driver, "favoritePerformanceLocal") {
  /**
   * favoriteRank is read without !! because its column is the only nullable one; null means
   * unranked.
   */
  private fun row(cursor: SqlCursor) = FavoritePerformanceLocal(
    cursor.getString(0)!!,
    cursor.getString(1)!!,
    cursor.getString(2)
  )

  public fun selectAll(): Query<FavoritePerformanceLocal> = query("selectAll",
      "SELECT * FROM favoritePerformanceLocal", mapper = ::row)

  public fun selectByEvent(eventId: String): Query<FavoritePerformanceLocal> = query("selectByEvent",
      "SELECT * FROM favoritePerformanceLocal WHERE eventId = ?", { bindString(0, eventId) }, ::row)

  public fun select(performanceId: String): Query<FavoritePerformanceLocal> = query("select",
      "SELECT * FROM favoritePerformanceLocal WHERE performanceId = ?",
      { bindString(0, performanceId) }, ::row)

  /**
   * A null favoriteRank binds SQL NULL. OR REPLACE overwrites any earlier rank stored for the same
   * performanceId.
   */
  public fun insert(favoritePerformanceLocal: FavoritePerformanceLocal): QueryResult<Long> =
      write("INSERT OR REPLACE INTO favoritePerformanceLocal VALUES (?, ?, ?)") {
    bindString(0, favoritePerformanceLocal.performanceId)
    bindString(1, favoritePerformanceLocal.eventId)
    bindString(2, favoritePerformanceLocal.favoriteRank)
  }

  public fun delete(performanceId: String): QueryResult<Long> =
      write("DELETE FROM favoritePerformanceLocal WHERE performanceId = ?") {
    bindString(0, performanceId)
  }

  public fun deleteByEvent(eventId: String): QueryResult<Long> =
      write("DELETE FROM favoritePerformanceLocal WHERE eventId = ?") { bindString(0, eventId) }

  /**
   * Adds the performance as an unranked favourite when it is not one, else removes it; returns
   * whether it is now a favourite.
   */
  public fun toggle(performanceId: String, eventId: String): Boolean = transactionWithResult {
    // executeAsOneOrNull gives null when no row exists. The primary key allows at most one match.
    val isFavorite = select(performanceId).executeAsOneOrNull() != null
    if (isFavorite) delete(performanceId) else insert(FavoritePerformanceLocal(performanceId, eventId, null))
    // For example, toggling an absent performance inserts it and returns true; toggling again
    // deletes it and returns false. Toggling it back in starts it with a null rank, so any earlier
    // rank is lost.
    !isFavorite
  }
}
