/*
 * Reads and writes artistLocal rows, one per artist per event, through LocalQueries, so each write
 * re-runs any live artist Query. Rows are mapped by column position, so ArtistLocal's field order
 * must match the CREATE TABLE in LiveDatabase.Schema. selectByEvent and deleteByEvent work on one
 * event. delete needs both key parts, because the same artistId can appear under several events.
 */
package com.evdevio.database

import app.cash.sqldelight.Query
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

/**
 * A row of artistLocal, keyed by artistId and eventId; the list columns (performanceList too)
 * hold JSON text.
 */
public data class ArtistLocal(
  public val artistId: String,
  public val eventId: String,
  public val eventYear: Long,
  public val version: Long,
  public val name: String,
  public val description: String,
  public val imageUrl: String,
  public val imageWidth: Long,
  public val imageHeight: Long,
  public val genreList: String,
  public val socialList: String,
  public val performanceList: String,
  public val isSendNotifications: Long,
)

public class ArtistQueries(
  driver: SqlDriver,
) : LocalQueries(driver, "artistLocal") {
  /**
   * eventYear, version, imageWidth, imageHeight and isSendNotifications are INTEGER columns read
   * with getLong. The list columns come back as raw JSON text for callers to parse.
   */
  private fun row(cursor: SqlCursor) = ArtistLocal(
    cursor.getString(0)!!,
    cursor.getString(1)!!,
    cursor.getLong(2)!!,
    cursor.getLong(3)!!,
    cursor.getString(4)!!,
    cursor.getString(5)!!,
    cursor.getString(6)!!,
    cursor.getLong(7)!!,
    cursor.getLong(8)!!,
    cursor.getString(9)!!,
    cursor.getString(10)!!,
    cursor.getString(11)!!,
    cursor.getLong(12)!!
  )

  public fun selectAll(): Query<ArtistLocal> = query("selectAll", "SELECT * FROM artistLocal",
      mapper = ::row)

  public fun selectByEvent(eventId: String): Query<ArtistLocal> = query("selectByEvent",
      "SELECT * FROM artistLocal WHERE eventId = ?", { bindString(0, eventId) }, ::row)

  /**
   * Replaces the row with the same artistId and eventId, so one artist's performances must all be
   * in its one row.
   */
  public fun insert(artistLocal: ArtistLocal): QueryResult<Long> = write(
      "INSERT OR REPLACE INTO artistLocal VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)") {
    // Indexes 0 to 12 match the thirteen placeholders and the table's column order.
    bindString(0, artistLocal.artistId)
    bindString(1, artistLocal.eventId)
    bindLong(2, artistLocal.eventYear)
    bindLong(3, artistLocal.version)
    bindString(4, artistLocal.name)
    bindString(5, artistLocal.description)
    bindString(6, artistLocal.imageUrl)
    bindLong(7, artistLocal.imageWidth)
    bindLong(8, artistLocal.imageHeight)
    bindString(9, artistLocal.genreList)
    bindString(10, artistLocal.socialList)
    bindString(11, artistLocal.performanceList)
    bindLong(12, artistLocal.isSendNotifications)
  }

  /**
   * Matching both key columns leaves the same artist's rows under other events untouched.
   */
  public fun delete(artistId: String, eventId: String): QueryResult<Long> =
      write("DELETE FROM artistLocal WHERE artistId = ? AND eventId = ?") {
    bindString(0, artistId)
    bindString(1, eventId)
  }

  /**
   * Removes every artist of the event in one statement, followed by a single notification to
   * artistLocal listeners.
   */
  public fun deleteByEvent(eventId: String): QueryResult<Long> =
      write("DELETE FROM artistLocal WHERE eventId = ?") { bindString(0, eventId) }
}
