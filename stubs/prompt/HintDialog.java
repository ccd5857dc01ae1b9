// Stand-in for androidx.biometric's fingerprint dialog: its hint view and the hint's reset.
package prompt;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;
import androidx.lifecycle.IndexedRunnable;

public final class HintDialog {
  public final Handler handler = new Handler(Looper.getMainLooper());
  public final IndexedRunnable resetRunnable = new IndexedRunnable(1, this);
  public final TextView hintView;

  public HintDialog(TextView hintView) {
    this.hintView = hintView;
  }
}
