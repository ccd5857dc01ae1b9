// Stand-in for the Flutter embedding's binary messenger.
package channel;

import java.nio.ByteBuffer;

public interface Messenger {
  void sendMessage(String channelName, ByteBuffer message, Reply reply);

  void registerChannel(String channelName, MessageHandler handler);

  void sendBuffer(String channelName, ByteBuffer message);
}
