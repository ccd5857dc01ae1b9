// Stand-in for the generated plugin registrant and androidx.core's receiver permission.
package support;

import android.content.Context;
import engine.Engine;

public final class SupportUtils {
  /** The Flutter plugins the UI uses are not part of this repository, so none is registered. */
  public static void registerPlugins(Engine engine) {}

  /**
   * Unlike androidx, this never checks that the permission is granted, so it never throws.
   */
  public static String receiverPermission(Context context) {
    return context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION";
  }
}
