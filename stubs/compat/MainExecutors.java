// Stand-in for androidx.core's main executor of a context.
package compat;

import android.content.Context;
import java.util.concurrent.Executor;

public final class MainExecutors {
  public static Executor of(Context context) {
    return context.getMainExecutor();
  }
}
