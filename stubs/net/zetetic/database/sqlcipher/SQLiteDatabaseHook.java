// Stand-in for SQLCipher's database hook, run on a new connection once its key is set.
package net.zetetic.database.sqlcipher;

/**
 * Unlike SQLCipher's hook, which also declares preKey, this one has only postKey.
 */
public interface SQLiteDatabaseHook {
  void postKey(SQLiteConnection connection);
}
