// Stand-in for the map SDK's error reporter: it logs the error under the tag.
package mapcore;

import android.util.Log;

public final class ErrorReporter {
  public static void report(String tag, String method, Throwable error) {
    Log.e(tag, method, error);
  }
}
