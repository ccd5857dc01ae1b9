// Stand-in for the map SDK's overlay options.
package overlay;

import java.util.ArrayList;
import java.util.List;

public final class OverlayOptions {
  public boolean enabledFlag;
  public boolean enabledState;
  public boolean visible = true;
  public boolean tiltEnabled;
  public float scale = 1f;
  public float threshold;
  public int maxCount = 100;
  public int limit = 10;
  public int maxZoomLevel;
  public int mapType;
  public OverlayListener listener;
  public ArrayList polylines;
  public final List<Object> items = new ArrayList<>();
  public final List<Object> markers = new ArrayList<>();

  public void applyItems(List<?> newItems) {
    items.clear();
    items.addAll(newItems);
  }

  public void applyMarkers(List<?> newMarkers) {
    markers.clear();
    markers.addAll(newMarkers);
  }
}
