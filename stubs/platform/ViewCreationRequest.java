// Stand-in for the Flutter embedding's platform view creation request; mode 0 platform layer,
// 1 texture, 2 texture with hybrid fallback, 3 hybrid.
package platform;

import java.nio.ByteBuffer;

public final class ViewCreationRequest {
  public final int id;
  public final String viewType;
  /**
   * Unlike Flutter's request, whose fields are final, position, size and direction are mutable
   * here so the handler can store updates.
   */
  public double top;
  public double left;
  public double width;
  public double height;
  public int direction;
  public final int mode;
  public final ByteBuffer params;

  public ViewCreationRequest(int id, String viewType, double top, double left, double width,
      double height, int direction, int mode, ByteBuffer params) {
    this.id = id;
    this.viewType = viewType;
    this.top = top;
    this.left = left;
    this.width = width;
    this.height = height;
    this.direction = direction;
    this.mode = mode;
    this.params = params;
  }
}
