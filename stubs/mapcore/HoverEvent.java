// Stand-in for the map SDK's hover event.
package mapcore;

import android.view.MotionEvent;

public final class HoverEvent {
  public final MotionEvent motionEvent;

  public HoverEvent(MotionEvent motionEvent) {
    this.motionEvent = motionEvent;
  }
}
