/*
 * SQLite helpers in which execSql always throws UnsupportedOperationException and isWalEnabled
 * always returns false, whatever the arguments.
 */
package app.db.compat

import androidx.sqlite.db.SupportSQLiteDatabase

object SqliteCompat {
  fun execSql(database: SupportSQLiteDatabase?, sql: String, args: Array<Any?>?) {
    throw UnsupportedOperationException()
  }

  fun isWalEnabled(database: SupportSQLiteDatabase?): Boolean = false
}
