/*
 * One Runnable type serves several delayed jobs, chosen by the kind fixed at construction, with
 * target cast to whatever type that kind expects. Kind 1 clears a hint dialog's text, kind 5 drops
 * an error monitor's stats, and kind 9 locks the vault unless a request is pending; other kinds do
 * nothing.
 */
package androidx.lifecycle;

import app.bridge.MultiHandler;
import com.soldero.calculator.MainActivity;
import mapcore.ErrorMonitor;
import prompt.HintDialog;

/** The app's merged runnables; {@code kind} selects the behaviour and the type of target. */
public final class IndexedRunnable implements Runnable {
  public final int kind;
  /**
   * The target's runtime type must match the kind; a mismatch throws ClassCastException when the
   * job runs, not at construction.
   */
  public final Object target;

  public IndexedRunnable(int kind, Object target) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public void run() {
    switch (kind) {
      case 1: {
        // The fingerprint dialog's hint is reset.
        HintDialog dialog = (HintDialog) target;
        if (dialog.hintView != null) dialog.hintView.setText("");
        return;
      }
      case 5:
        // The error monitor's window is over: its counts start again.
        ((ErrorMonitor) ((MultiHandler) target).target).statsHolder = null;
        return;
      case 9: {
        // The delayed lock: the vault locks once no vault request is pending any more.
        MainActivity activity = (MainActivity) target;
        if (!activity.hasPendingRequest()) activity.lockVault();
        return;
      }
      default:
        return;
    }
  }
}
