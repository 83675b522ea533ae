/*
 * Gives any two-column table keyed by performanceId the same select, insert, delete and toggle
 * operations, with the row type supplied as a constructor reference. SeenPerformanceQueries and
 * AlarmQueries differ only in table name and row class. The name is interpolated into the SQL and
 * also passed to LocalQueries, so queries on one table never re-run for writes to the other.
 */
package com.evdevio.database

import app.cash.sqldelight.Query
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

/**
 * A table whose row marks one performance of an event (seen, alarm set): columns performanceId
 * (the key) and eventId.
 */
public abstract class PerformanceMarkQueries<R : Any>(
  driver: SqlDriver,
  private val table: String,
  private val rowOf: (performanceId: String, eventId: String) -> R,
) : LocalQueries(driver, table) {
  /**
   * Column 0 is performanceId and column 1 is eventId, matching the two-column CREATE TABLE
   * statements.
   */
  private fun row(cursor: SqlCursor) = rowOf(cursor.getString(0)!!, cursor.getString(1)!!)

  public fun selectAll(): Query<R> = query("selectAll", "SELECT * FROM $table", mapper = ::row)

  public fun selectByEvent(eventId: String): Query<R> = query("selectByEvent",
      "SELECT * FROM $table WHERE eventId = ?", { bindString(0, eventId) }, ::row)

  public fun select(performanceId: String): Query<R> = query("select",
      "SELECT * FROM $table WHERE performanceId = ?", { bindString(0, performanceId) }, ::row)

  /**
   * Marking an already marked performance replaces its row, which leaves one row with the given
   * eventId.
   */
  public fun insert(performanceId: String, eventId: String): QueryResult<Long> =
      write("INSERT OR REPLACE INTO $table VALUES (?, ?)") {
    bindString(0, performanceId)
    bindString(1, eventId)
  }

  public fun delete(performanceId: String): QueryResult<Long> =
      write("DELETE FROM $table WHERE performanceId = ?") { bindString(0, performanceId) }

  public fun deleteByEvent(eventId: String): QueryResult<Long> =
      write("DELETE FROM $table WHERE eventId = ?") { bindString(0, eventId) }

  /** Marks the performance when it is unmarked, else unmarks it; returns whether it is now marked. */
  public fun toggle(performanceId: String, eventId: String): Boolean = transactionWithResult {
    // The check and the change run inside one transaction. For example, a performance already
    // marked seen is deleted and false is returned.
    val isMarked = select(performanceId).executeAsOneOrNull() != null
    if (isMarked) delete(performanceId) else insert(performanceId, eventId)
    !isMarked
  }
}

public data class SeenPerformanceLocal(
  public val performanceId: String,
  public val eventId: String,
)

public class SeenPerformanceQueries(
  driver: SqlDriver,
) : PerformanceMarkQueries<SeenPerformanceLocal>(driver, "seenPerformanceLocal", ::SeenPerformanceLocal)

public data class AlarmLocal(
  public val performanceId: String,
  public val eventId: String,
)

public class AlarmQueries(
  driver: SqlDriver,
) : PerformanceMarkQueries<AlarmLocal>(driver, "alarmLocal", ::AlarmLocal)
