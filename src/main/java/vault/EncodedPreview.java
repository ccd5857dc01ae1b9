/*
 * Holds encoded preview bytes together with their pixel width and height.
 */
package vault;

public final class EncodedPreview {
  public final byte[] jpeg;
  public final int width;
  public final int height;

  public EncodedPreview(byte[] jpeg, int width, int height) {
    this.jpeg = jpeg;
    this.width = width;
    this.height = height;
  }
}
