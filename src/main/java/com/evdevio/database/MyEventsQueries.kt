package com.evdevio.database

import app.cash.sqldelight.Query
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver

/**
 * The events an attendee joined, each kept whole (myEventLocal has publishedEventLocal's columns)
 * so the list shows without the published-event cache.
 */
public class MyEventsQueries(
  driver: SqlDriver,
) : LocalQueries(driver, "myEventLocal") {
  public fun selectAll(): Query<PublishedEventLocal> = query("selectAll",
      "SELECT * FROM myEventLocal", mapper = ::publishedEventRow)

  public fun select(eventId: String): Query<PublishedEventLocal> = query("select",
      "SELECT * FROM myEventLocal WHERE eventId = ?", { bindString(0, eventId) },
      ::publishedEventRow)

  public fun insert(publishedEventLocal: PublishedEventLocal): QueryResult<Long> =
      write("INSERT OR REPLACE INTO myEventLocal VALUES $PUBLISHED_EVENT_PLACEHOLDERS") {
    bindPublishedEvent(publishedEventLocal)
  }

  public fun delete(eventId: String): QueryResult<Long> =
      write("DELETE FROM myEventLocal WHERE eventId = ?") { bindString(0, eventId) }
}
