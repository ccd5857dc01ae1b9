// Stand-in for androidx's fragment controller: the activity's host and its fragment manager.
package fragment;

import auth.ActivityHost;

public final class FragmentContainer {
  public final ActivityHost host;
  public final FragmentRegistry manager;

  public FragmentContainer(ActivityHost host) {
    this.host = host;
    this.manager = host.fragmentRegistry;
  }
}
