// Stand-in for a key description: the Android key code it was made from.
package input;

public final class KeySpec {
  public final int code;

  private KeySpec(int code) {
    this.code = code;
  }

  public static KeySpec forCode(int code) {
    return new KeySpec(code);
  }
}
