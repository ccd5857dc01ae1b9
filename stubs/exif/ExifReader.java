// Stand-in for androidx.exifinterface's reader: the entries of IFD0 in a JPEG's EXIF (APP1)
// segment, in either byte order. Values longer than four bytes are not read.
package exif;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class ExifReader {
  private static final Map<String, Integer> TAGS = Map.of("Orientation", 0x0112);
  private final Map<Integer, ExifValue> entries = new HashMap<>();
  public ByteOrder byteOrder = ByteOrder.BIG_ENDIAN;

  public ExifReader(InputStream stream) throws IOException {
    DataInputStream input = new DataInputStream(stream);
    // Only JPEG input gives entries here; ExifInterface also reads PNG, WebP and HEIF.
    if (input.readUnsignedShort() != 0xffd8) return;
    while (true) {
      int marker = input.readUnsignedShort();
      // Start of scan, or no marker: the metadata segments are over.
      if (marker == 0xffda || (marker & 0xff00) != 0xff00) return;
      byte[] segment = new byte[input.readUnsignedShort() - 2];
      input.readFully(segment);
      if (marker == 0xffe1 && segment.length > 14
          && new String(segment, 0, 6, StandardCharsets.ISO_8859_1).equals("Exif\0\0")) {
        try {
          readTiff(ByteBuffer.wrap(segment, 6, segment.length - 6).slice());
        } catch (RuntimeException malformed) {
          entries.clear();
        }
        return;
      }
    }
  }

  private void readTiff(ByteBuffer tiff) {
    byteOrder = tiff.getShort(0) == 0x4949 ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN;
    tiff.order(byteOrder);
    int directory = tiff.getInt(4);
    int count = tiff.getShort(directory) & 0xffff;
    for (int i = 0; i < count; i++) {
      int entry = directory + 2 + 12 * i;
      byte[] value = new byte[4];
      tiff.position(entry + 8);
      tiff.get(value);
      entries.put(tiff.getShort(entry) & 0xffff,
          new ExifValue(tiff.getShort(entry + 2) & 0xffff, tiff.getInt(entry + 4), value));
    }
  }

  /**
   * Only Orientation is mapped, so any other tag name gives null, though ExifInterface knows all
   * standard tags.
   */
  public ExifValue getAttribute(String name) {
    Integer tag = TAGS.get(name);
    return tag == null ? null : entries.get(tag);
  }
}
