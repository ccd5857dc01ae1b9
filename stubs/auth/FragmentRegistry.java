// Stand-in for androidx's fragment manager as the biometric prompt sees it: the same manager.
package auth;

import host.HostActivity;

public final class FragmentRegistry extends fragment.FragmentRegistry {
  public FragmentRegistry(HostActivity activity) {
    super(activity);
  }
}
