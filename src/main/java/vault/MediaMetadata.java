/*
 * Describes a media item by name, MIME type and byte size; the boxed capturedAt may be null.
 */
package vault;

public final class MediaMetadata {
  public final String displayName;
  public final String mimeType;
  public final long byteSize;
  public final Long capturedAt;

  public MediaMetadata(String displayName, String mimeType, long byteSize, Long capturedAt) {
    this.displayName = displayName;
    this.mimeType = mimeType;
    this.byteSize = byteSize;
    this.capturedAt = capturedAt;
  }
}
