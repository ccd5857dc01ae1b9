// Stand-in for the Flutter embedding's event stream handler.
package channel;

public interface EventStreamHandler {
  /**
   * No arguments are passed, unlike Flutter's onListen and onCancel.
   */
  void onListen(EventEmitter sink);

  void onCancel();
}
