// Stand-in for the Flutter embedding's platform view touch, as the channel sends it; the controller
// stand-in reads only the view id and the action.
package platform;

public final class ViewTouch {
  public final int viewId;
  public final int action;

  public ViewTouch(Integer viewId, Number downTime, Number eventTime, Integer action,
      Integer pointerCount, Object pointerProperties, Object pointerCoords, Integer metaState,
      Integer buttonState, float xPrecision, float yPrecision, Integer deviceId, Integer edgeFlags,
      Integer source, Integer flags, long motionEventId) {
    this.viewId = viewId;
    this.action = action;
  }
}
