// Stand-in for the Flutter embedding's restoration channel state.
package ui;

import java.util.HashMap;
import java.util.Map;
import platform.CallResult;

public final class RestorationState {
  public boolean dataRequested;
  public boolean dataProvided;
  public boolean waitingForData;
  public byte[] data;
  public CallResult pendingResult;

  public static Map<String, Object> pack(byte[] data) {
    Map<String, Object> packed = new HashMap<>();
    packed.put("enabled", true);
    packed.put("data", data);
    return packed;
  }

  /** The engine provides the restored data; a parked get is answered with it. */
  public void provideData(byte[] restored) {
    data = restored;
    dataProvided = true;
    if (pendingResult != null) {
      pendingResult.success(pack(restored));
      pendingResult = null;
    }
  }
}
