// Stand-in for the map SDK's map controller: it queues events and actions for its render thread.
package mapcore;

import java.util.ArrayList;
import java.util.List;

public final class MapController {
  public Config config = new Config();
  public final List<Object> queuedEvents = new ArrayList<>();
  public final List<Integer> postedActions = new ArrayList<>();

  public void queueEvent(Object event) {
    queuedEvents.add(event);
  }

  public void postAction(int action) {
    postedActions.add(action);
  }

  public static final class Config {
    public boolean enabled = true;
  }
}
