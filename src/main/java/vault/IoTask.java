/*
 * Runs the work on whatever thread executes this task and posts the outcome through the activity's
 * handler. A thrown error is answered as vault_error with its message.
 */
package vault;

import com.soldero.calculator.MainActivity;
import function.Task;
import result.MethodResult;

/** Runs vault work off the main thread and answers its outcome on the main thread. */
public final class IoTask implements Runnable {
  private final Task work;
  private final MainActivity activity;
  private final MethodResult result;

  public IoTask(Task work, MainActivity activity, MethodResult result) {
    this.work = work;
    this.activity = activity;
    this.result = result;
  }

  @Override
  public void run() {
    try {
      Object value = work.invoke();
      // The answer is posted, never given directly on the worker thread.
      activity.handler.post(() -> result.success(value));
    } catch (Throwable error) {
      activity.handler.post(() -> result.error("vault_error", error.getMessage(), null));
    }
  }
}
