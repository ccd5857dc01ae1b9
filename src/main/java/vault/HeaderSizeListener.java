/*
 * Copies the size from the decoder's header callback into two caller-held IntRef boxes, so code
 * holding the same boxes can read width and height after the header has been decoded.
 */
package vault;

import android.graphics.ImageDecoder;
import kotlin.jvm.internal.Ref;

/** Records the image's size from its header. */
public final class HeaderSizeListener implements ImageDecoder.OnHeaderDecodedListener {
  private final Ref.IntRef width;
  private final Ref.IntRef height;

  public HeaderSizeListener(Ref.IntRef width, Ref.IntRef height) {
    this.width = width;
    this.height = height;
  }

  @Override
  public void onHeaderDecoded(ImageDecoder decoder, ImageDecoder.ImageInfo info, ImageDecoder.Source source) {
    width.element = info.getSize().getWidth();
    height.element = info.getSize().getHeight();
  }
}
