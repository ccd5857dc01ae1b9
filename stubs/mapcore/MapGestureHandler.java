// Stand-in for the map SDK's gesture detector state.
package mapcore;

public final class MapGestureHandler {
  public final MapController controller;
  public int moveCount;
  public boolean active;

  public MapGestureHandler(MapController controller) {
    this.controller = controller;
  }
}
