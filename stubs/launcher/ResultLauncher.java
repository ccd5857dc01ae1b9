// Stand-in for androidx.activity's result launcher.
package launcher;

import contract.IndexedContract;
import host.HostActivity;
import result.ResultCallback;

public final class ResultLauncher {
  private final HostActivity activity;
  public final IndexedContract contract;
  public final ResultCallback callback;
  public final int requestCode;

  public ResultLauncher(HostActivity activity, IndexedContract contract, ResultCallback callback,
      int requestCode) {
    this.activity = activity;
    this.contract = contract;
    this.callback = callback;
    this.requestCode = requestCode;
  }

  public void launch(Object input) {
    if (contract.kind == 3) {
      activity.requestPermissions(new String[] {(String) input}, requestCode);
    } else {
      activity.startActivityForResult(contract.createIntent(input), requestCode);
    }
  }
}
