// Stand-in for the Flutter embedding's resize callback: answers the view's new size.
package reply;

import java.util.HashMap;
import java.util.Map;
import platform.CallResult;

public final class ResizeCallback {
  private final CallResult result;

  public ResizeCallback(CallResult result) {
    this.result = result;
  }

  public void run(double width, double height) {
    Map<String, Double> size = new HashMap<>();
    size.put("width", width);
    size.put("height", height);
    result.success(size);
  }
}
