// Stand-in for Flutter's fragment activity and androidx's activity: it creates the engine, puts the
// "flutter_fragment" under its tag, configures the engine, and routes activity and permission
// results to the launchers made by registerForActivityResult.
package host;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import androidx.activity.result.ActivityResultCallback;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;
import auth.ActivityHost;
import contract.IndexedContract;
import engine.Engine;
import fragment.FragmentContainer;
import java.util.ArrayList;
import java.util.List;
import launcher.ResultLauncher;

public abstract class HostActivity extends Activity implements ViewModelStoreOwner {
  private final List<ResultLauncher> launchers = new ArrayList<>();
  private final ViewModelStore viewModelStore = new ViewModelStore();
  public final FragmentContainer fragmentController = new FragmentContainer(new ActivityHost(this));
  public HostFragment hostFragment;
  public Engine engine;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    engine = new Engine(getWindow().getDecorView());
    HostFragment fragment = new HostFragment();
    fragmentController.manager.add(fragment, "flutter_fragment");
    configureEngine(engine);
    hostFragment = fragment;
  }

  public void configureEngine(Engine flutterEngine) {}

  public ResultLauncher registerForActivityResult(IndexedContract contract, ActivityResultCallback callback) {
    // Request codes are 0xA000 plus the registration index, so the first launcher gets 0xA000;
    // androidx's registry draws random codes.
    ResultLauncher launcher = new ResultLauncher(this, contract, callback, 0xA000 + launchers.size());
    launchers.add(launcher);
    return launcher;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    for (ResultLauncher launcher : launchers) {
      if (launcher.requestCode == requestCode) {
        launcher.callback.onActivityResult(launcher.contract.parseResult(resultCode, data));
      }
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    for (ResultLauncher launcher : launchers) {
      if (launcher.requestCode == requestCode) {
        launcher.callback.onActivityResult(
            grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
      }
    }
  }

  @Override
  public ViewModelStore getViewModelStore() {
    return viewModelStore;
  }

  @Override
  protected void onDestroy() {
    // The store is cleared even across a configuration change, where androidx's activity keeps it.
    viewModelStore.clear();
    super.onDestroy();
  }
}
