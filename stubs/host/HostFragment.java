// Stand-in for Flutter's fragment; delegate.engineFromHost tells whether the host handed it an engine.
package host;

import fragment.FragmentNode;

public final class HostFragment extends FragmentNode {
  public final Delegate delegate = new Delegate();

  public static final class Delegate {
    public boolean engineFromHost;
  }
}
