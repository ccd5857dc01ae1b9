// Stand-in for the map SDK's error monitor: it counts errors and logs the reported totals.
package mapcore;

import android.os.Handler;
import android.util.Log;

public final class ErrorMonitor {
  private final Handler handler;
  public StatsHolder statsHolder;

  public ErrorMonitor(Handler handler) {
    this.handler = handler;
  }

  public static Handler handlerOf(ErrorMonitor monitor) {
    return monitor.handler;
  }

  public void initStats() {
    statsHolder = new StatsHolder(new ErrorStats());
  }

  public static void report(ErrorMonitor monitor, String key, String value) {
    Log.i("ErrorMonitor", key + "=" + value);
  }
}
