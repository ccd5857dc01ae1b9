// Stand-in for androidx.biometric's fingerprint dialog: its hint view and the hint's reset.
package prompt;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;
import androidx.lifecycle.x_2;

public final class HintDialog {
  public final Handler handler = new Handler(Looper.getMainLooper());
  public final x_2 resetRunnable = new x_2(1, this);
  public final TextView hintView;

  public HintDialog(TextView hintView) {
    this.hintView = hintView;
  }
}
