// Stand-in for androidx.activity's result contracts: kind 0 gets content of a MIME type, 2 starts
// an IntentSender, 3 requests a runtime permission (its launcher asks, the result is granted or not).
package contract;

import android.app.Activity;
import android.content.Intent;
import result.ActivityOutcome;

public class IndexedContract {
  public final int kind;

  public IndexedContract(int kind) {
    this.kind = kind;
  }

  /**
   * Every kind builds a GET_CONTENT intent, unlike androidx's IntentSender and permission
   * contracts.
   */
  public Intent createIntent(Object input) {
    return new Intent(Intent.ACTION_GET_CONTENT)
        .addCategory(Intent.CATEGORY_OPENABLE)
        .setType((String) input);
  }

  public Object parseResult(int resultCode, Intent data) {
    if (kind == 2) return new ActivityOutcome(resultCode, data);
    return resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
  }
}
