// Stand-in for the Flutter embedding's sensitive content channel; handler is its controller.
package engine;

public final class SensitivityChannel {
  public Object handler;

  public SensitivityChannel(Object handler) {
    this.handler = handler;
  }
}
