// Stand-in for the map SDK's marker.
package overlay;

public final class MarkerItem {
  private final String id;

  public MarkerItem(String id) {
    this.id = id;
  }

  public String getId() {
    return id;
  }
}
