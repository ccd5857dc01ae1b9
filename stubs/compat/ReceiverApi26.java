// Stand-in for androidx.core's receiver registration from API 26, with flags.
package compat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;

public class ReceiverApi26 {
  public static void register(Context context, BroadcastReceiver receiver, IntentFilter filter,
      String permission, Handler scheduler, int flags) {
    // Discards the Intent that registerReceiver returns, which androidx.core returns to its
    // caller.
    context.registerReceiver(receiver, filter, permission, scheduler, flags);
  }
}
