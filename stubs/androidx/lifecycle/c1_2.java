// Stand-in for the Flutter embedding's accessibility channel: a message channel on
// "flutter/accessibility"; g is the accessibility bridge's handler, null while none is attached.
package androidx.lifecycle;

import app.bridge.MultiHandler;
import channel.Messenger;
import channel.StandardCodec;

public final class c1_2 {
  public Object g;

  public c1_2(Messenger messenger, Object handler) {
    g = handler;
    MultiHandler semantics = new MultiHandler(30, this);
    StandardCodec codec = StandardCodec.INSTANCE;
    messenger.registerChannel("flutter/accessibility", (message, reply) ->
        semantics.handleSemanticsAction(
            codec.decodeMessage(message), value -> reply.reply(codec.encodeMessage(value))));
  }
}
