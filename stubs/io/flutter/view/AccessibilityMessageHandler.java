// Stand-in for the accessibility bridge's message handler.
package io.flutter.view;

public final class AccessibilityMessageHandler {
  public final AccessibilityBridge bridge;

  public AccessibilityMessageHandler(AccessibilityBridge bridge) {
    this.bridge = bridge;
  }
}
