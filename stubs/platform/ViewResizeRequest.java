// Stand-in for the Flutter embedding's platform view resize request.
package platform;

public final class ViewResizeRequest {
  public final int id;
  public final double width;
  public final double height;

  public ViewResizeRequest(Integer id, Double width, Double height) {
    this.id = id;
    this.width = width;
    this.height = height;
  }
}
