/*
 * Reads and upserts rows of the yearDataLocal table through a SQLDelight driver. The selectAll and
 * select overloads build Query objects whose cursor mapper turns each sixteen-column row into a
 * type the caller chooses, and the versions without a mapper produce YearDataLocal. select filters
 * by id through the inner SelectQuery, which binds the id each time it runs and listens on the
 * whole table. insert writes one row and then notifies that table's listeners, so live queries
 * over it run again. Column order in the SQL, cursor indexes and bind indexes must stay in step.
 */
package com.evdevio.database

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

public class YearDataQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Each mapper argument is read by column position, so index n must match the nth column of the
   * SELECT; the !! on columns typed as non-null throws NullPointerException if the row holds NULL
   * there, while mapUrl, directions, sponsorImageUrl and sponsorClickUrl pass through as null.
   */
  public fun <T : Any> selectAll(mapper: (
    id: String,
    eventId: String,
    year: Long,
    stageList: String,
    tagColorList: String,
    dateList: String,
    mapUrl: String?,
    directions: String?,
    faqList: String,
    timeZoneId: String,
    version: Long,
    about: String,
    additionalContentList: String,
    isForcedSingleStageView: Long,
    sponsorImageUrl: String?,
    sponsorClickUrl: String?,
  ) -> T): Query<T> = Query(-1460706138, arrayOf("yearDataLocal"), driver, "yearData.sq",
      "selectAll",
      """
      |SELECT yearDataLocal.id, yearDataLocal.eventId, yearDataLocal.year, yearDataLocal.stageList, yearDataLocal.tagColorList, yearDataLocal.dateList, yearDataLocal.mapUrl, yearDataLocal.directions, yearDataLocal.faqList, yearDataLocal.timeZoneId, yearDataLocal.version, yearDataLocal.about, yearDataLocal.additionalContentList, yearDataLocal.isForcedSingleStageView, yearDataLocal.sponsorImageUrl, yearDataLocal.sponsorClickUrl
      |FROM yearDataLocal
      """.trimMargin()) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getString(5)!!,
      cursor.getString(6),
      cursor.getString(7),
      cursor.getString(8)!!,
      cursor.getString(9)!!,
      cursor.getLong(10)!!,
      cursor.getString(11)!!,
      cursor.getString(12)!!,
      cursor.getLong(13)!!,
      cursor.getString(14),
      cursor.getString(15)
    )
  }

  /**
   * Passes the sixteen columns straight into the YearDataLocal constructor in the same order.
   */
  public fun selectAll(): Query<YearDataLocal> = selectAll { id, eventId, year, stageList,
      tagColorList, dateList, mapUrl, directions, faqList, timeZoneId, version, about,
      additionalContentList, isForcedSingleStageView, sponsorImageUrl, sponsorClickUrl ->
    YearDataLocal(
      id,
      eventId,
      year,
      stageList,
      tagColorList,
      dateList,
      mapUrl,
      directions,
      faqList,
      timeZoneId,
      version,
      about,
      additionalContentList,
      isForcedSingleStageView,
      sponsorImageUrl,
      sponsorClickUrl
    )
  }

  /**
   * Uses the same positional mapping as selectAll, but rows come from SelectQuery and only match
   * the given id; an unknown id gives an empty result.
   */
  public fun <T : Any> select(id: String, mapper: (
    id: String,
    eventId: String,
    year: Long,
    stageList: String,
    tagColorList: String,
    dateList: String,
    mapUrl: String?,
    directions: String?,
    faqList: String,
    timeZoneId: String,
    version: Long,
    about: String,
    additionalContentList: String,
    isForcedSingleStageView: Long,
    sponsorImageUrl: String?,
    sponsorClickUrl: String?,
  ) -> T): Query<T> = SelectQuery(id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getString(5)!!,
      cursor.getString(6),
      cursor.getString(7),
      cursor.getString(8)!!,
      cursor.getString(9)!!,
      cursor.getLong(10)!!,
      cursor.getString(11)!!,
      cursor.getString(12)!!,
      cursor.getLong(13)!!,
      cursor.getString(14),
      cursor.getString(15)
    )
  }

  /**
   * The lambda parameter is named id_ so it does not shadow this method's id argument.
   */
  public fun select(id: String): Query<YearDataLocal> = select(id) { id_, eventId, year, stageList,
      tagColorList, dateList, mapUrl, directions, faqList, timeZoneId, version, about,
      additionalContentList, isForcedSingleStageView, sponsorImageUrl, sponsorClickUrl ->
    YearDataLocal(
      id_,
      eventId,
      year,
      stageList,
      tagColorList,
      dateList,
      mapUrl,
      directions,
      faqList,
      timeZoneId,
      version,
      about,
      additionalContentList,
      isForcedSingleStageView,
      sponsorImageUrl,
      sponsorClickUrl
    )
  }

  public fun insert(yearDataLocal: YearDataLocal): QueryResult<Long> {
    // INSERT OR REPLACE makes a row that clashes with a uniqueness constraint on yearDataLocal get
    // replaced instead of raising an error; the trailing 16 is the parameter count and must equal
    // the number of placeholders.
    val result = driver.execute(-1620474696, """
        |INSERT OR REPLACE INTO yearDataLocal (id, eventId, year, stageList, tagColorList, dateList, mapUrl, directions,  faqList, timeZoneId, version, about, additionalContentList, isForcedSingleStageView, sponsorImageUrl, sponsorClickUrl)
        |VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 16) {
          // Bind indexes are zero-based and follow the column list above; the nullable url and
          // directions fields are bound as NULL when absent.
          bindString(0, yearDataLocal.id)
          bindString(1, yearDataLocal.eventId)
          bindLong(2, yearDataLocal.year)
          bindString(3, yearDataLocal.stageList)
          bindString(4, yearDataLocal.tagColorList)
          bindString(5, yearDataLocal.dateList)
          bindString(6, yearDataLocal.mapUrl)
          bindString(7, yearDataLocal.directions)
          bindString(8, yearDataLocal.faqList)
          bindString(9, yearDataLocal.timeZoneId)
          bindLong(10, yearDataLocal.version)
          bindString(11, yearDataLocal.about)
          bindString(12, yearDataLocal.additionalContentList)
          bindLong(13, yearDataLocal.isForcedSingleStageView)
          bindString(14, yearDataLocal.sponsorImageUrl)
          bindString(15, yearDataLocal.sponsorClickUrl)
        }
    // Notifying after the write makes listeners on yearDataLocal, including those of selectAll and
    // SelectQuery, run again and see the new row.
    notifyQueries(-1620474696) { emit ->
      emit("yearDataLocal")
    }
    return result
  }

  /**
   * As an inner class it reuses the outer driver, and the id is bound fresh on each execute rather
   * than written into the SQL text.
   */
  private inner class SelectQuery<out T : Any>(
    public val id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Listeners attach to the whole table, so any insert triggers them even when the changed row
     * has a different id.
     */
    override fun addListener(listener: Listener) {
      driver.addListener("yearDataLocal", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("yearDataLocal", listener = listener)
    }

    /**
     * The trailing 1 declares one bound parameter, filled with the id at index 0.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1342703877,
        """
        |SELECT yearDataLocal.id, yearDataLocal.eventId, yearDataLocal.year, yearDataLocal.stageList, yearDataLocal.tagColorList, yearDataLocal.dateList, yearDataLocal.mapUrl, yearDataLocal.directions, yearDataLocal.faqList, yearDataLocal.timeZoneId, yearDataLocal.version, yearDataLocal.about, yearDataLocal.additionalContentList, yearDataLocal.isForcedSingleStageView, yearDataLocal.sponsorImageUrl, yearDataLocal.sponsorClickUrl FROM yearDataLocal WHERE id=?
        """.trimMargin(), mapper, 1) {
      bindString(0, id)
    }

    /**
     * Names the source file and query when the object is printed.
     */
    override fun toString(): String = "yearData.sq:select"
  }
}
