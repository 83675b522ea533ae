package com.evdevio.database

import app.cash.sqldelight.Query
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

/**
 * A row of notificationMessageLocal: a message an event sent to its guests. sentTime is epoch
 * milliseconds; isSeen is 1 once the attendee has seen it.
 */
public data class NotificationMessageLocal(
  public val messageId: String,
  public val eventId: String,
  public val message: String,
  public val sentTime: Long,
  public val isSeen: Long,
)

public class NotificationMessageQueries(
  driver: SqlDriver,
) : LocalQueries(driver, "notificationMessageLocal") {
  private fun row(cursor: SqlCursor) = NotificationMessageLocal(
    cursor.getString(0)!!,
    cursor.getString(1)!!,
    cursor.getString(2)!!,
    cursor.getLong(3)!!,
    cursor.getLong(4)!!
  )

  /** Newest first. */
  public fun selectByEvent(eventId: String): Query<NotificationMessageLocal> = query("selectByEvent",
      "SELECT * FROM notificationMessageLocal WHERE eventId = ? ORDER BY sentTime DESC",
      { bindString(0, eventId) }, ::row)

  /** A message already stored is left as it is, so fetching it again keeps its seen flag. */
  public fun insert(notificationMessageLocal: NotificationMessageLocal): QueryResult<Long> =
      write("INSERT OR IGNORE INTO notificationMessageLocal VALUES (?, ?, ?, ?, ?)") {
    bindString(0, notificationMessageLocal.messageId)
    bindString(1, notificationMessageLocal.eventId)
    bindString(2, notificationMessageLocal.message)
    bindLong(3, notificationMessageLocal.sentTime)
    bindLong(4, notificationMessageLocal.isSeen)
  }

  public fun deleteByEvent(eventId: String): QueryResult<Long> =
      write("DELETE FROM notificationMessageLocal WHERE eventId = ?") { bindString(0, eventId) }
}
