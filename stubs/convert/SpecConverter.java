// Stand-in for the key spec converter: the key-down event of the spec's key code.
package convert;

import android.view.KeyEvent;
import input.KeySpec;

public final class SpecConverter {
  public static KeyEvent convert(KeySpec spec) {
    return new KeyEvent(KeyEvent.ACTION_DOWN, spec.code);
  }
}
