/*
 * Caches published events in publishedEventLocal. It also supplies the row mapper, binder and
 * placeholder string that MyEventsQueries reuses for myEventLocal. All three follow the
 * eighteen-column order of PUBLISHED_EVENT_COLUMNS in LiveDatabase.Schema. Adding a column
 * therefore means changing that text, PublishedEventLocal, publishedEventRow, bindPublishedEvent
 * and PUBLISHED_EVENT_PLACEHOLDERS together. Reads are live Query objects over
 * publishedEventLocal.
 */
package com.evdevio.database

import app.cash.sqldelight.Query
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlPreparedStatement

/**
 * A row of publishedEventLocal (and of myEventLocal, which has the same columns), keyed by
 * eventId; festivalSearch and socialList hold JSON text, the dates ISO text.
 */
public data class PublishedEventLocal(
  public val accountId: String,
  public val eventId: String,
  public val accountName: String,
  public val festivalShortName: String,
  public val festivalSearch: String,
  public val imageUrl: String,
  public val bannerUrl: String,
  public val about: String,
  public val websiteUrl: String,
  public val socialList: String,
  public val startDate: String,
  public val endDate: String,
  public val timeZoneId: String,
  public val shortLocation: String,
  public val sponsorImageUrl: String?,
  public val sponsorClickUrl: String?,
  public val isCommunityEvent: Long,
  public val minimumAppVersion: Long,
)

/**
 * Indexes 14 and 15 skip !! because sponsorImageUrl and sponsorClickUrl are the only nullable
 * columns; every other getter throws if it reads null.
 */
internal fun publishedEventRow(cursor: SqlCursor) = PublishedEventLocal(
  cursor.getString(0)!!,
  cursor.getString(1)!!,
  cursor.getString(2)!!,
  cursor.getString(3)!!,
  cursor.getString(4)!!,
  cursor.getString(5)!!,
  cursor.getString(6)!!,
  cursor.getString(7)!!,
  cursor.getString(8)!!,
  cursor.getString(9)!!,
  cursor.getString(10)!!,
  cursor.getString(11)!!,
  cursor.getString(12)!!,
  cursor.getString(13)!!,
  cursor.getString(14),
  cursor.getString(15),
  cursor.getLong(16)!!,
  cursor.getLong(17)!!
)

/**
 * An extension on the statement, so the insert lambdas of both queries classes can call it.
 * Indexes 0 to 17 line up with the eighteen placeholders.
 */
internal fun SqlPreparedStatement.bindPublishedEvent(row: PublishedEventLocal) {
  bindString(0, row.accountId)
  bindString(1, row.eventId)
  bindString(2, row.accountName)
  bindString(3, row.festivalShortName)
  bindString(4, row.festivalSearch)
  bindString(5, row.imageUrl)
  bindString(6, row.bannerUrl)
  bindString(7, row.about)
  bindString(8, row.websiteUrl)
  bindString(9, row.socialList)
  bindString(10, row.startDate)
  bindString(11, row.endDate)
  bindString(12, row.timeZoneId)
  bindString(13, row.shortLocation)
  /**
   * A null sponsor value binds SQL NULL, which these two columns accept.
   */
  bindString(14, row.sponsorImageUrl)
  bindString(15, row.sponsorClickUrl)
  bindLong(16, row.isCommunityEvent)
  bindLong(17, row.minimumAppVersion)
}

/**
 * Holds exactly eighteen question marks. LocalQueries.write counts them to set the parameter
 * count, so the count must equal the binder's eighteen indexes.
 */
internal const val PUBLISHED_EVENT_PLACEHOLDERS: String =
    "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"

public class PublishedEventsQueries(
  driver: SqlDriver,
) : LocalQueries(driver, "publishedEventLocal") {
  public fun selectAll(): Query<PublishedEventLocal> = query("selectAll",
      "SELECT * FROM publishedEventLocal", mapper = ::publishedEventRow)

  public fun select(eventId: String): Query<PublishedEventLocal> = query("select",
      "SELECT * FROM publishedEventLocal WHERE eventId = ?", { bindString(0, eventId) },
      ::publishedEventRow)

  /**
   * Returns every cached event of one account; an unknown accountId gives an empty result.
   */
  public fun selectByAccount(accountId: String): Query<PublishedEventLocal> = query("selectByAccount",
      "SELECT * FROM publishedEventLocal WHERE accountId = ?", { bindString(0, accountId) },
      ::publishedEventRow)

  /**
   * OR REPLACE refreshes an event whole by its eventId key.
   */
  public fun insert(publishedEventLocal: PublishedEventLocal): QueryResult<Long> =
      write("INSERT OR REPLACE INTO publishedEventLocal VALUES $PUBLISHED_EVENT_PLACEHOLDERS") {
    bindPublishedEvent(publishedEventLocal)
  }

  public fun delete(eventId: String): QueryResult<Long> =
      write("DELETE FROM publishedEventLocal WHERE eventId = ?") { bindString(0, eventId) }
}
