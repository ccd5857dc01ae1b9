// Stand-in for the Flutter embedding's keyboard channel handler: answers the pressed keys.
package input;

import app.bridge.MultiHandler;
import channel.CallHandler;
import java.util.HashMap;
import mapcore.CallData;
import platform.CallResult;

public final class KeyboardStateHandler implements CallHandler {
  public MultiHandler owner;
  public HashMap<Long, Long> keyStates;

  @Override
  public void onMethodCall(CallData call, CallResult result) {
    if ("getKeyboardState".equals(call.name)) {
      result.success(keyStates);
    } else {
      result.notImplemented();
    }
  }
}
