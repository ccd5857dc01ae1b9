// Stand-in for the Flutter embedding's binary message handler.
package channel;

import java.nio.ByteBuffer;

public interface MessageHandler {
  void onMessage(ByteBuffer message, Reply reply);
}
