// Stand-in for the map SDK's info window delegate.
package mapcore;

import android.view.MotionEvent;
import overlay.MarkerItem;

public interface InfoWindowDelegate {
  void showInfoWindow(MarkerItem marker);

  void hideInfoWindow();

  boolean onInfoWindowTouch(MotionEvent motionEvent);

  void redraw();

  void setInfoWindowAdapterManager(InfoWindowAdapterManager manager);
}
