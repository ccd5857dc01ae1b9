// Stand-in for the Flutter embedding's accessibility bridge over the root view a: it makes the
// accessibility events and keeps those it sends.
package io.flutter.view;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import java.util.ArrayList;
import java.util.List;

public final class j_2 {
  public final View a;
  public final List<AccessibilityEvent> sent = new ArrayList<>();

  public j_2(View a) {
    this.a = a;
  }

  public AccessibilityEvent e(int virtualViewId, int eventType) {
    AccessibilityEvent event = new AccessibilityEvent(eventType);
    event.setPackageName(a.getContext().getPackageName());
    event.setSource(a, virtualViewId);
    return event;
  }

  public void i(AccessibilityEvent event) {
    sent.add(event);
  }

  public void h(int virtualViewId, int eventType) {
    i(e(virtualViewId, eventType));
  }
}
