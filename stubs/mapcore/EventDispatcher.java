// Stand-in for the map SDK's event dispatcher: it keeps the events it is given, in order.
package mapcore;

import java.util.ArrayList;
import java.util.List;

public final class EventDispatcher {
  public final List<Object[]> events = new ArrayList<>();

  public void dispatch(String id, String method, Object[] arguments) {
    events.add(new Object[] {id, method, arguments});
  }
}
