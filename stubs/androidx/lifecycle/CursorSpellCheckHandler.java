// Stand-in for the Flutter embedding's mouse cursor (kind 23) and spell check (kind 27) handlers.
// The mouse cursor's kind is kept as the owner's target; no spell checker runs here, so a check
// finds no misspelled spans.
package androidx.lifecycle;

import app.bridge.MultiHandler;
import channel.CallHandler;
import java.util.ArrayList;
import java.util.Map;
import mapcore.CallData;
import platform.CallResult;

public final class CursorSpellCheckHandler implements CallHandler {
  private final int kind;
  private final MultiHandler owner;

  public CursorSpellCheckHandler(int kind, MultiHandler owner) {
    this.kind = kind;
    this.owner = owner;
  }

  @Override
  public void onMethodCall(CallData call, CallResult result) {
    if (kind == 23 && "activateSystemCursor".equals(call.name)) {
      owner.target = ((Map<?, ?>) call.payload).get("kind");
      result.success(null);
    } else if (kind == 27 && "SpellCheck.initiateSpellCheck".equals(call.name)) {
      result.success(new ArrayList<>());
    } else {
      result.notImplemented();
    }
  }
}
