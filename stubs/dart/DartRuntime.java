// Stand-in for the Flutter engine's Dart executor; its binary messenger is a MultiHandler over the
// engine's message dispatcher.
package dart;

import app.bridge.MultiHandler;
import channel.MessageHandler;
import channel.Reply;
import java.nio.ByteBuffer;
import runtime.DartRunner;

public final class DartRuntime implements DartRunner {
  public final MultiHandler binaryMessenger;

  public DartRuntime(MessageDispatcher dispatcher) {
    binaryMessenger = new MultiHandler(25, dispatcher);
  }

  @Override
  public void sendMessage(String channelName, ByteBuffer message, Reply reply) {
    binaryMessenger.sendMessage(channelName, message, reply);
  }

  @Override
  public void registerChannel(String channelName, MessageHandler handler) {
    binaryMessenger.registerChannel(channelName, handler);
  }

  @Override
  public void sendBuffer(String channelName, ByteBuffer message) {
    binaryMessenger.sendBuffer(channelName, message);
  }
}
