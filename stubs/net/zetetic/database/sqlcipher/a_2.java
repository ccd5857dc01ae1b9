// Stand-in for the argument checks the app's libraries share: each throws IllegalArgumentException.
package net.zetetic.database.sqlcipher;

public final class a_2 {
  public static void g(String message) {
    throw new IllegalArgumentException(message);
  }

  public static void h(String prefix, int value, String suffix) {
    throw new IllegalArgumentException(prefix + value + suffix);
  }
}
