// Stand-in for the Flutter embedding's event sink.
package channel;

public interface EventEmitter {
  /**
   * Only success events exist here; Flutter's sink also has error and endOfStream.
   */
  void emit(Object event);
}
