// Stand-in for androidx's fragment manager: fragments by tag and by id, and the IntentSender launches
// waiting for a result, which come back through its launcher.
package fragment;

import app.bridge.MultiHandler;
import contract.IndexedContract;
import host.HostActivity;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import launcher.ResultLauncher;

public class FragmentRegistry {
  public final HostActivity activity;
  public final ArrayDeque<LaunchRecord> launchedFragments = new ArrayDeque<>();
  public final Store store = new Store();
  public final ResultLauncher intentSenderLauncher;
  private final Map<String, FragmentNode> tags = new HashMap<>();

  public FragmentRegistry(HostActivity activity) {
    this.activity = activity;
    intentSenderLauncher =
        activity.registerForActivityResult(new IndexedContract(2), new MultiHandler(21, this));
  }

  /**
   * Adding is immediate and runs no lifecycle callbacks, unlike a committed androidx transaction.
   */
  public void add(FragmentNode fragment, String tag) {
    store.active.put(fragment.who, fragment);
    tags.put(tag, fragment);
  }

  public FragmentNode findByTag(String tag) {
    return tags.get(tag);
  }

  public void dispatchRefresh() {
    for (FragmentNode fragment : store.active.values()) fragment.onRefresh();
  }

  public static final class Store {
    private final Map<String, FragmentNode> active = new LinkedHashMap<>();

    public FragmentNode findByWho(String who) {
      return active.get(who);
    }
  }
}
