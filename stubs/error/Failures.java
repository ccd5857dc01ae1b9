// Stand-in for Kotlin's error(): throws IllegalStateException with the message.
package error;

public final class Failures {
  public static void fail(String message) {
    throw new IllegalStateException(message);
  }
}
