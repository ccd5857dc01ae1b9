// Stand-in for the Flutter engine's message dispatcher: the registry of channels. The Dart UI is not
// here, so it has an entry for the Dart side and keeps what Java sends to Dart for it to read.
package dart;

import channel.MessageHandler;
import channel.Reply;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import mapcore.CallData;

public final class MessageDispatcher {
  private final Map<String, MessageHandler> handlers = new HashMap<>();

  /** What Java sent to Dart, in order: the channel's name and the message. */
  public final List<CallData> sentToDart = new ArrayList<>();

  public void setMessageHandler(String channelName, MessageHandler handler) {
    if (handler == null) {
      handlers.remove(channelName);
    } else {
      handlers.put(channelName, handler);
    }
  }

  public void sendMessage(String channelName, ByteBuffer message, Reply reply) {
    // The reply is never invoked here, while the engine passes it Dart's answer.
    sentToDart.add(new CallData(channelName, message));
  }

  /** The Dart side delivers a message to a channel; reply gets null when none is registered. */
  public void deliver(String channelName, ByteBuffer message, Reply reply) {
    MessageHandler handler = handlers.get(channelName);
    if (handler == null) {
      reply.reply(null);
    } else {
      handler.onMessage(message, reply);
    }
  }
}
