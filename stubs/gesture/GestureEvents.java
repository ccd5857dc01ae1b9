// Stand-in for the map SDK's gesture event: its type and value.
package gesture;

public final class GestureEvents {
  public final int type;
  public final float value;

  private GestureEvents(int type, float value) {
    this.type = type;
    this.value = value;
  }

  public static GestureEvents create(int type, float value) {
    return new GestureEvents(type, value);
  }
}
