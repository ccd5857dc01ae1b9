// Stand-in for Kotlin's thread(): starts a named thread; the mask tells which arguments were left
// at their defaults (not a daemon, the default priority and class loader).
package util;

public final class StdlibUtils {
  public static Thread startThread(String name, Runnable block, int defaultsMask) {
    Thread thread = new Thread(block, name);
    thread.start();
    return thread;
  }
}
