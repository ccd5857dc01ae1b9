// Stand-in for the Flutter embedding's accessibility bridge over the root view: it makes the
// accessibility events and keeps those it sends.
package io.flutter.view;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import java.util.ArrayList;
import java.util.List;

public final class AccessibilityBridge {
  public final View rootAccessibilityView;
  public final List<AccessibilityEvent> sent = new ArrayList<>();

  public AccessibilityBridge(View rootAccessibilityView) {
    this.rootAccessibilityView = rootAccessibilityView;
  }

  public AccessibilityEvent obtainAccessibilityEvent(int virtualViewId, int eventType) {
    AccessibilityEvent event = new AccessibilityEvent(eventType);
    event.setPackageName(rootAccessibilityView.getContext().getPackageName());
    event.setSource(rootAccessibilityView, virtualViewId);
    return event;
  }

  public void sendAccessibilityEvent(AccessibilityEvent event) {
    // Events are only kept in the list; the embedding's bridge sends them through the root view's
    // parent.
    sent.add(event);
  }

  public void sendAccessibilityEvent(int virtualViewId, int eventType) {
    sendAccessibilityEvent(obtainAccessibilityEvent(virtualViewId, eventType));
  }
}
