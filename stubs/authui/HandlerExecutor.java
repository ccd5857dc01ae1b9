// Stand-in for androidx.biometric's executor over a handler.
package authui;

import android.os.Handler;
import java.util.concurrent.Executor;

public final class HandlerExecutor implements Executor {
  private final Handler handler;

  public HandlerExecutor(Handler handler) {
    this.handler = handler;
  }

  @Override
  public void execute(Runnable command) {
    handler.post(command);
  }
}
