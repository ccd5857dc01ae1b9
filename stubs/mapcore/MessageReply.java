// Stand-in for a message channel's reply.
package mapcore;

public interface MessageReply {
  void reply(Object value);
}
