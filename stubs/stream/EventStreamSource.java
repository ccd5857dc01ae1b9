// Stand-in for an event stream's source: its current sink and the provider of its current value.
package stream;

import channel.EventEmitter;

public final class EventStreamSource {
  public EventEmitter sink;
  public final Provider provider;

  public EventStreamSource(Provider provider) {
    this.provider = provider;
  }

  public interface Provider {
    Object currentValue();
  }
}
