/*
 * Bundles one queries object per local table, all built on the same SqlDriver, and defines the
 * schema that creates those tables. Query listeners are registered on the driver by table name, so
 * a write through one object re-runs live queries on that table held from any other object.
 * Schema.create runs a fixed list of CREATE TABLE IF NOT EXISTS statements, and migrate reruns
 * create, so an upgrade can add missing tables but never changes the columns of an existing one.
 */
package com.evdevio.database

import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.AfterVersion
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema

/**
 * The app's local database; the live, draft and demo databases all have this schema.
 */
public class LiveDatabase(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * All eleven objects are created eagerly with the same driver. AlarmQueries and
   * SeenPerformanceQueries share the PerformanceMarkQueries code but use separate tables.
   */
  public val accountQueries: AccountQueries = AccountQueries(driver)
  public val alarmQueries: AlarmQueries = AlarmQueries(driver)
  public val artistQueries: ArtistQueries = ArtistQueries(driver)
  public val currentVersionStateQueries: CurrentVersionStateQueries = CurrentVersionStateQueries(driver)
  public val favoritePerformanceQueries: FavoritePerformanceQueries = FavoritePerformanceQueries(driver)
  /**
   * myEventLocal has the same columns as publishedEventLocal, yet each table has its own
   * listeners, so writing one does not re-run queries on the other.
   */
  public val myEventsQueries: MyEventsQueries = MyEventsQueries(driver)
  public val notificationMessageQueries: NotificationMessageQueries = NotificationMessageQueries(driver)
  public val publishedEventsQueries: PublishedEventsQueries = PublishedEventsQueries(driver)
  public val seenPerformanceQueries: SeenPerformanceQueries = SeenPerformanceQueries(driver)
  public val subscriptionTopicQueries: SubscriptionTopicQueries = SubscriptionTopicQueries(driver)
  public val yearDataQueries: YearDataQueries = YearDataQueries(driver)

  /**
   * Drivers that track a schema version call create on a new database and migrate when the stored
   * number is lower than this one.
   */
  public object Schema : SqlSchema<QueryResult.Value<Unit>> {
    override val version: Long
      get() = 2

    // Interpolated into both publishedEventLocal and myEventLocal so the two tables always get
    // identical columns. Its order must match publishedEventRow and bindPublishedEvent. After
    // interpolation, trimMargin in create keeps the unprefixed CREATE TABLE line as it is and
    // strips the | margins from the rest.
    private const val PUBLISHED_EVENT_COLUMNS: String = """(
      |  accountId TEXT NOT NULL,
      |  eventId TEXT NOT NULL PRIMARY KEY,
      |  accountName TEXT NOT NULL,
      |  festivalShortName TEXT NOT NULL,
      |  festivalSearch TEXT NOT NULL,
      |  imageUrl TEXT NOT NULL,
      |  bannerUrl TEXT NOT NULL,
      |  about TEXT NOT NULL,
      |  websiteUrl TEXT NOT NULL,
      |  socialList TEXT NOT NULL,
      |  startDate TEXT NOT NULL,
      |  endDate TEXT NOT NULL,
      |  timeZoneId TEXT NOT NULL,
      |  shortLocation TEXT NOT NULL,
      |  sponsorImageUrl TEXT,
      |  sponsorClickUrl TEXT,
      |  isCommunityEvent INTEGER NOT NULL,
      |  minimumAppVersion INTEGER NOT NULL
      |)"""

    // Every statement uses IF NOT EXISTS, so running this on a database that already has a table
    // leaves that table and its rows untouched. That is what lets migrate reuse it.
    override fun create(driver: SqlDriver): QueryResult.Value<Unit> {
      // Each statement goes to driver.execute with a null identifier and zero parameters, so none
      // is kept as a cached prepared statement. No table references another, so the list order
      // does not matter. One-line strings have no margin, and trimMargin leaves them unchanged.
      listOf(
        """
        |CREATE TABLE IF NOT EXISTS yearDataLocal (
        |  id TEXT NOT NULL PRIMARY KEY,
        |  eventId TEXT NOT NULL,
        |  year INTEGER NOT NULL,
        |  stageList TEXT NOT NULL,
        |  tagColorList TEXT NOT NULL,
        |  dateList TEXT NOT NULL,
        |  mapUrl TEXT,
        |  directions TEXT,
        |  faqList TEXT NOT NULL,
        |  timeZoneId TEXT NOT NULL,
        |  version INTEGER NOT NULL,
        |  about TEXT NOT NULL,
        |  additionalContentList TEXT NOT NULL,
        |  isForcedSingleStageView INTEGER NOT NULL,
        |  sponsorImageUrl TEXT,
        |  sponsorClickUrl TEXT
        |)
        """,
        """
        |CREATE TABLE IF NOT EXISTS accountLocal (
        |  accountId TEXT NOT NULL PRIMARY KEY,
        |  accountName TEXT NOT NULL,
        |  websiteUrl TEXT NOT NULL,
        |  storeUrl TEXT NOT NULL,
        |  supportEmail TEXT NOT NULL,
        |  bannerImageUrl TEXT NOT NULL,
        |  iconImageUrl TEXT NOT NULL,
        |  socialList TEXT NOT NULL,
        |  eventList TEXT NOT NULL,
        |  isCommunityEvent INTEGER NOT NULL
        |)
        """,
        """
        |CREATE TABLE IF NOT EXISTS accountUserLocal (
        |  accountId TEXT NOT NULL,
        |  email TEXT NOT NULL,
        |  userId TEXT NOT NULL,
        |  role TEXT NOT NULL,
        |  PRIMARY KEY (accountId, email)
        |)
        """,
        """
        |CREATE TABLE IF NOT EXISTS artistLocal (
        |  artistId TEXT NOT NULL,
        |  eventId TEXT NOT NULL,
        |  eventYear INTEGER NOT NULL,
        |  version INTEGER NOT NULL,
        |  name TEXT NOT NULL,
        |  description TEXT NOT NULL,
        |  imageUrl TEXT NOT NULL,
        |  imageWidth INTEGER NOT NULL,
        |  imageHeight INTEGER NOT NULL,
        |  genreList TEXT NOT NULL,
        |  socialList TEXT NOT NULL,
        |  performanceList TEXT NOT NULL,
        |  isSendNotifications INTEGER NOT NULL,
        |  PRIMARY KEY (artistId, eventId)
        |)
        """,
        """
        |CREATE TABLE IF NOT EXISTS favoritePerformanceLocal (
        |  performanceId TEXT NOT NULL PRIMARY KEY,
        |  eventId TEXT NOT NULL,
        |  favoriteRank TEXT
        |)
        """,
        "CREATE TABLE IF NOT EXISTS seenPerformanceLocal (performanceId TEXT NOT NULL PRIMARY KEY, eventId TEXT NOT NULL)",
        "CREATE TABLE IF NOT EXISTS alarmLocal (performanceId TEXT NOT NULL PRIMARY KEY, eventId TEXT NOT NULL)",
        "CREATE TABLE IF NOT EXISTS publishedEventLocal $PUBLISHED_EVENT_COLUMNS",
        "CREATE TABLE IF NOT EXISTS myEventLocal $PUBLISHED_EVENT_COLUMNS",
        """
        |CREATE TABLE IF NOT EXISTS subscriptionTopicLocal (
        |  eventId TEXT NOT NULL,
        |  topic TEXT NOT NULL,
        |  PRIMARY KEY (eventId, topic)
        |)
        """,
        """
        |CREATE TABLE IF NOT EXISTS notificationMessageLocal (
        |  messageId TEXT NOT NULL PRIMARY KEY,
        |  eventId TEXT NOT NULL,
        |  message TEXT NOT NULL,
        |  sentTime INTEGER NOT NULL,
        |  isSeen INTEGER NOT NULL
        |)
        """,
        "CREATE TABLE IF NOT EXISTS currentVersionStateLocal (eventId TEXT NOT NULL PRIMARY KEY, version INTEGER NOT NULL)",
      ).forEach { driver.execute(null, it.trimMargin(), 0) }
      // QueryResult.Unit is the synchronous Value<Unit> that the schema's type parameter requires.
      return QueryResult.Unit
    }

    /** Version 2 adds accountUserLocal; every table is created only where it is missing. */
    override fun migrate(
      driver: SqlDriver,
      oldVersion: Long,
      newVersion: Long,
      vararg callbacks: AfterVersion,
    ): QueryResult.Value<Unit> = create(driver)
  }
}
