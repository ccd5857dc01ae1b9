// Stand-in for the Flutter embedding's method channel.
package channel;

import android.util.Log;
import mapcore.CallData;
import platform.CallResult;

public class CallChannel {
  public final Messenger messenger;
  public final String name;
  public final StandardCodec codec;

  public CallChannel(Messenger messenger, String name, StandardCodec codec) {
    this.messenger = messenger;
    this.name = name;
    this.codec = codec;
  }

  public void setHandler(CallHandler handler) {
    if (handler == null) {
      messenger.registerChannel(name, null);
      return;
    }
    messenger.registerChannel(name, (message, reply) -> {
      CallData call = codec.decodeMethodCall(message);
      try {
        handler.onMethodCall(call, new CallResult() {
          @Override
          public void success(Object result) {
            reply.reply(codec.encodeSuccess(result));
          }

          @Override
          public void error(String code, String message, Object details) {
            reply.reply(codec.encodeError(code, message, details));
          }

          @Override
          public void notImplemented() {
            reply.reply(null);
          }
        });
      } catch (RuntimeException e) {
        // The stack trace is sent as the error's details here, while Flutter's channel sends null
        // details and the stack trace as a separate field.
        reply.reply(codec.encodeError("error", e.getMessage(), Log.getStackTraceString(e)));
      }
    });
  }
}
