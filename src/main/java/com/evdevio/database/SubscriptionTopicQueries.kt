/*
 * Records which notification topics the attendee follows for each event, one row per eventId and
 * topic pair. Because the pair is the key, insert never creates duplicates. delete removes one
 * pair, and deleteByEvent drops all of an event's topics at once. Every write notifies listeners
 * of subscriptionTopicLocal.
 */
package com.evdevio.database

import app.cash.sqldelight.Query
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

/**
 * A row of subscriptionTopicLocal: a notification topic the attendee subscribed to for an event.
 */
public data class SubscriptionTopicLocal(
  public val eventId: String,
  public val topic: String,
)

public class SubscriptionTopicQueries(
  driver: SqlDriver,
) : LocalQueries(driver, "subscriptionTopicLocal") {
  private fun row(cursor: SqlCursor) = SubscriptionTopicLocal(cursor.getString(0)!!, cursor.getString(1)!!)

  public fun selectAll(): Query<SubscriptionTopicLocal> = query("selectAll",
      "SELECT * FROM subscriptionTopicLocal", mapper = ::row)

  public fun selectByEvent(eventId: String): Query<SubscriptionTopicLocal> = query("selectByEvent",
      "SELECT * FROM subscriptionTopicLocal WHERE eventId = ?", { bindString(0, eventId) }, ::row)

  /**
   * Subscribing again to the same topic for the same event replaces the row, so one copy remains.
   */
  public fun insert(eventId: String, topic: String): QueryResult<Long> =
      write("INSERT OR REPLACE INTO subscriptionTopicLocal VALUES (?, ?)") {
    bindString(0, eventId)
    bindString(1, topic)
  }

  /**
   * Both columns are matched, so the event's other topics stay.
   */
  public fun delete(eventId: String, topic: String): QueryResult<Long> =
      write("DELETE FROM subscriptionTopicLocal WHERE eventId = ? AND topic = ?") {
    bindString(0, eventId)
    bindString(1, topic)
  }

  public fun deleteByEvent(eventId: String): QueryResult<Long> =
      write("DELETE FROM subscriptionTopicLocal WHERE eventId = ?") { bindString(0, eventId) }
}
