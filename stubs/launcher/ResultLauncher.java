// Stand-in for androidx.activity's result launcher.
package launcher;

import androidx.activity.result.ActivityResultCallback;
import contract.IndexedContract;
import host.HostActivity;

public final class ResultLauncher {
  private final HostActivity activity;
  public final IndexedContract contract;
  public final ActivityResultCallback callback;
  public final int requestCode;

  public ResultLauncher(HostActivity activity, IndexedContract contract, ActivityResultCallback callback,
      int requestCode) {
    this.activity = activity;
    this.contract = contract;
    this.callback = callback;
    this.requestCode = requestCode;
  }

  /**
   * Unlike androidx's launcher, this one never checks that it is registered and asks the contract
   * for no synchronous result before launching.
   */
  public void launch(Object input) {
    if (contract.kind == 3) {
      activity.requestPermissions(new String[] {(String) input}, requestCode);
    } else {
      activity.startActivityForResult(contract.createIntent(input), requestCode);
    }
  }
}
