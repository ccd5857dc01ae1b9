// Stand-in for androidx's fragment host of an activity.
package auth;

import host.HostActivity;

public final class ActivityHost {
  public final FragmentRegistry fragmentRegistry;

  public ActivityHost(HostActivity activity) {
    fragmentRegistry = new FragmentRegistry(activity);
  }
}
