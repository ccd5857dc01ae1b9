/*
 * Only kind 3 does anything: it locks the target activity's vault when a screen-off broadcast
 * arrives.
 */
package receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import com.soldero.calculator.MainActivity;

/** The app's broadcast receivers; kind 3 locks the vault when the screen goes off. */
public final class IndexedReceiver extends BroadcastReceiver {
  public final int kind;
  public final Object target;

  public IndexedReceiver(int kind, Object target) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // The target is cast only after both checks pass, so other kinds may carry any target without
    // failing.
    if (kind == 3 && Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
      ((MainActivity) target).lockVault();
    }
  }
}
