/*
 * Stores one lineup version number per event in currentVersionStateLocal. eventId is the primary
 * key, so insert overwrites the previous number for that event, and select yields at most one row.
 */
package com.evdevio.database

import app.cash.sqldelight.Query
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver

/**
 * A row of currentVersionStateLocal: the version of an event's lineup stored locally.
 */
public data class CurrentVersionStateLocal(
  public val eventId: String,
  public val version: Long,
)

public class CurrentVersionStateQueries(
  driver: SqlDriver,
) : LocalQueries(driver, "currentVersionStateLocal") {
  public fun select(eventId: String): Query<CurrentVersionStateLocal> = query("select",
      "SELECT * FROM currentVersionStateLocal WHERE eventId = ?", { bindString(0, eventId) }) {
      cursor -> CurrentVersionStateLocal(cursor.getString(0)!!, cursor.getLong(1)!!)
  }

  /**
   * OR REPLACE makes this an upsert: storing 3 after 2 leaves a single row holding 3.
   */
  public fun insert(eventId: String, version: Long): QueryResult<Long> =
      write("INSERT OR REPLACE INTO currentVersionStateLocal VALUES (?, ?)") {
    bindString(0, eventId)
    bindLong(1, version)
  }

  public fun delete(eventId: String): QueryResult<Long> =
      write("DELETE FROM currentVersionStateLocal WHERE eventId = ?") { bindString(0, eventId) }
}
