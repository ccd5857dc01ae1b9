// Stand-in for the map SDK's overlay options setters.
package options;

import java.util.ArrayList;
import java.util.List;
import overlay.OverlayListener;

public interface OptionsSink {
  void setEnabledFlag(boolean enabled);

  void setScale(float scale);

  void setItems(ArrayList items);

  void setMaxCount(int count);

  void setLimit(int limit);

  void setThreshold(float threshold);

  void setListener(OverlayListener listener);

  void setEnabledState(boolean enabled);

  void setVisible(boolean visible);

  void setTiltEnabled(boolean enabled);

  void setPolylines(ArrayList polylines);

  void setMaxZoomLevel(int level);

  void setMarkers(List markers);

  void setMapType(int type);
}
