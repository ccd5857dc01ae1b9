// Stand-in for the Flutter embedding's accessibility channel: a message channel on
// "flutter/accessibility"; handler is the accessibility bridge's handler, null while none is attached.
package androidx.lifecycle;

import app.bridge.MultiHandler;
import channel.Messenger;
import channel.StandardCodec;
import io.flutter.view.AccessibilityMessageHandler;

public final class AccessibilityChannel {
  public AccessibilityMessageHandler handler;

  public AccessibilityChannel(Messenger messenger, AccessibilityMessageHandler handler) {
    this.handler = handler;
    MultiHandler semantics = new MultiHandler(30, this);
    StandardCodec codec = StandardCodec.INSTANCE;
    messenger.registerChannel("flutter/accessibility", (message, reply) ->
        semantics.handleSemanticsAction(
            codec.decodeMessage(message), value -> reply.reply(codec.encodeMessage(value))));
  }
}
