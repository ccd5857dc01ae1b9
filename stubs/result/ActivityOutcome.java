// Stand-in for androidx.activity's activity result.
package result;

import android.content.Intent;

public final class ActivityOutcome {
  public final int resultCode;
  public final Intent data;

  public ActivityOutcome(int resultCode, Intent data) {
    this.resultCode = resultCode;
    this.data = data;
  }
}
