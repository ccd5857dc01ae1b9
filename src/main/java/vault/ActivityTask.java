/*
 * A posted check that locks the vault only if, when it runs, the activity still lacks window focus
 * and has no pending request; other kinds do nothing.
 */
package vault;

import com.soldero.calculator.MainActivity;

/** The activity's runnables; kind 1 is the deferred lock check after the window lost focus. */
public final class ActivityTask implements Runnable {
  private final MainActivity activity;
  private final int kind;

  public ActivityTask(MainActivity activity, int kind) {
    this.activity = activity;
    this.kind = kind;
  }

  @Override
  public void run() {
    if (kind == 1 && !activity.hasWindowFocus() && !activity.hasPendingRequest()) {
      activity.lockVault();
    }
  }
}
