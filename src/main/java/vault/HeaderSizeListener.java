package vault;

import android.graphics.ImageDecoder;
import runtime.IntHolder;

/** Records the image's size from its header. */
public final class HeaderSizeListener implements ImageDecoder.OnHeaderDecodedListener {
  private final IntHolder width;
  private final IntHolder height;

  public HeaderSizeListener(IntHolder width, IntHolder height) {
    this.width = width;
    this.height = height;
  }

  @Override
  public void onHeaderDecoded(ImageDecoder decoder, ImageDecoder.ImageInfo info, ImageDecoder.Source source) {
    width.value = info.getSize().getWidth();
    height.value = info.getSize().getHeight();
  }
}
