// Stand-in for Kotlin's error() and for the argument checks the app's libraries share: fail throws
// IllegalStateException, illegalArgument IllegalArgumentException, with the message.
package error;

public final class Failures {
  public static void fail(String message) {
    throw new IllegalStateException(message);
  }

  public static void illegalArgument(String message) {
    throw new IllegalArgumentException(message);
  }

  public static void illegalArgument(String prefix, int value, String suffix) {
    throw new IllegalArgumentException(prefix + value + suffix);
  }
}
