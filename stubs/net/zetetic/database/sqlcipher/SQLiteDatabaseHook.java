// Stand-in for SQLCipher's database hook, run on a new connection.
package net.zetetic.database.sqlcipher;

public interface SQLiteDatabaseHook {
  void f(SQLiteConnection connection);
}
