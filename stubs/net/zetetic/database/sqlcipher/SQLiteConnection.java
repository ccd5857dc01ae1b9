// Stand-in for SQLCipher's connection over a plain SQLite database: the native SQLCipher library
// can't run here. SQLite ignores SQLCipher's own pragmas, which then answer 0 (nothing to migrate).
package net.zetetic.database.sqlcipher;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class SQLiteConnection {
  private final SQLiteDatabase database;

  public SQLiteConnection(SQLiteDatabase database) {
    this.database = database;
  }

  /** Runs a statement and answers the first column of its first row as a number. */
  public long executeForLong(String sql) {
    try (Cursor cursor = database.rawQuery(sql, null)) {
      return cursor.moveToFirst() ? cursor.getLong(0) : 0;
    }
  }
}
