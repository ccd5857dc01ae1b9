// Stand-in for the Flutter embedding's method call handler.
package channel;

import mapcore.CallData;
import platform.CallResult;

public interface CallHandler {
  void onMethodCall(CallData call, CallResult result);
}
