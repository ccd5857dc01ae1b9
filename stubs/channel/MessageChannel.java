// Stand-in for the Flutter embedding's method channel (kind 1) and event channel (kind 0).
package channel;

import mapcore.CallData;

public class MessageChannel extends CallChannel {
  public MessageChannel(Messenger messenger, String name, int kind) {
    super(messenger, name, StandardCodec.INSTANCE);
  }

  public void invokeMethod(String method, Object arguments, Reply callback) {
    messenger.sendMessage(name, codec.encodeMethodCall(method, arguments), callback);
  }

  public void setListener(EventStreamHandler listener) {
    if (listener == null) {
      messenger.registerChannel(name, null);
      return;
    }
    messenger.registerChannel(name, (message, reply) -> {
      CallData call = codec.decodeMethodCall(message);
      // A thrown exception propagates, and a second listen does not cancel the first, unlike
      // Flutter's event channel.
      if ("listen".equals(call.name)) {
        listener.onListen(event -> messenger.sendBuffer(name, codec.encodeSuccess(event)));
      } else if ("cancel".equals(call.name)) {
        listener.onCancel();
      } else {
        reply.reply(null);
        return;
      }
      reply.reply(codec.encodeSuccess(null));
    });
  }
}
