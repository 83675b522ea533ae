package com.evdevio.database

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlPreparedStatement

/**
 * The shape every queries class of one table shares: a select is a Query that re-runs when the
 * table is written, and every write notifies the table's listeners. A statement's identifier is
 * the hash of its SQL, and its parameter count the number of ? in it.
 */
public abstract class LocalQueries(
  driver: SqlDriver,
  private val table: String,
) : TransacterImpl(driver) {
  protected fun <T : Any> query(
    label: String,
    sql: String,
    binders: SqlPreparedStatement.() -> Unit = {},
    mapper: (SqlCursor) -> T,
  ): Query<T> = TableQuery(label, sql, binders, mapper)

  protected fun write(sql: String, binders: SqlPreparedStatement.() -> Unit): QueryResult<Long> {
    val result = driver.execute(sql.hashCode(), sql, sql.count { it == '?' }, binders)
    notifyQueries(sql.hashCode()) { emit ->
      emit(table)
    }
    return result
  }

  private inner class TableQuery<out T : Any>(
    private val label: String,
    private val sql: String,
    private val binders: SqlPreparedStatement.() -> Unit,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener(table, listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener(table, listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(sql.hashCode(), sql, mapper, sql.count { it == '?' }, binders)

    override fun toString(): String = "$table:$label"
  }
}
