// Stand-in for the accessibility bridge's message handler; a is the bridge.
package io.flutter.view;

public final class c_2 {
  public final Object a;

  public c_2(Object a) {
    this.a = a;
  }
}
