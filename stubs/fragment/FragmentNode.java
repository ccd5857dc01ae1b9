// Stand-in for androidx's Fragment: a node the fragment manager keeps under its unique id.
package fragment;

import android.content.Intent;
import java.util.UUID;

public class FragmentNode {
  public final String who = UUID.randomUUID().toString();

  public void onActivityResult(int requestCode, int resultCode, Intent data) {}

  public void onRefresh() {}
}
