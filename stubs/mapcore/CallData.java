// Stand-in for the Flutter embedding's method call (name, payload). For MultiHandler kind 26 it is
// the platform-views channel, whose payload is its PlatformViewHandler.
package mapcore;

public final class CallData {
  public final String name;
  public final Object payload;

  public CallData(String name, Object payload) {
    this.name = name;
    this.payload = payload;
  }
}
