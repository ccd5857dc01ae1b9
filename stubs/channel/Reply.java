// Stand-in for the Flutter embedding's binary reply.
package channel;

import java.nio.ByteBuffer;

public interface Reply {
  void reply(ByteBuffer reply);
}
