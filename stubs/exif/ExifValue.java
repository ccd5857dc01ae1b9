// Stand-in for androidx.exifinterface's attribute: its TIFF format, count and the entry's value bytes.
package exif;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class ExifValue {
  private final int format;
  private final int count;
  private final byte[] bytes;

  public ExifValue(int format, int count, byte[] bytes) {
    this.format = format;
    this.count = count;
    this.bytes = bytes;
  }

  public int getIntValue(ByteOrder order) {
    ByteBuffer value = ByteBuffer.wrap(bytes).order(order);
    if (count < 1) throw new NumberFormatException("No value");
    switch (format) {
      case 3: // unsigned short
        return value.getShort() & 0xffff;
      case 4: // unsigned long
      case 9: // signed long
        return value.getInt();
      default:
        throw new NumberFormatException("Not an integer format: " + format);
    }
  }
}
